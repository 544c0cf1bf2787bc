/*
 * Loads a key=value settings file with [section] headers from the config folder under the given
 * game directory into a map of dotted keys, then copies typed, range-clamped values into the
 * public static fields that other code reads. load runs the sequence: write a default file if none
 * exists, parse it into VALUES, rewrite it in a fixed layout when a default key is absent or a
 * removed key was seen, then apply. DEFAULTS supplies both the fallback values and the key order
 * of the written file, and COMMENTS supplies the comment lines written above each key. The static
 * fields keep their initializer values until load runs, and are reset to defaults when loading
 * throws.
 */
package draleria;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 配置文件: <game>/config/miraisitesrpfix.cfg
 *   - key=value 格式, # 注释, [section] 分段
 *   - 自动补全缺失的默认值并清理废弃键
 *   - 读到疑似乱码的值时尝试按 GBK 字节还原中文
 */
public final class DraleRiaConfig {

    // 配置项, 默认值加载前可用
    public static boolean enableMusicFix = true;
    /**
     * Set by apply from dislo.rewrite21; the paired percentage below comes from dislo.reduction21
     * and is clamped to 0..100.
     */
    public static boolean dislo21Rewrite = true;      // 事件21改写: 原本寄生虫未着火时完全无敌
    public static double dislo21Reduction = 80D;      // %
    public static boolean dislo20Rewrite = true;      // 事件20改写: 残骸必定复活
    public static double dislo20ReviveChance = 20D;   // %
    /**
     * Filled by apply for indexes 0..25, each row taken from the dislo.msg.<i>.start/.end values
     * or, when a key is absent, from decoded row i of DISLO_DEFAULT_B64, so that array needs at
     * least as many rows as this one.
     */
    public static final String[][] disloTexts = new String[26][2];
    // [i][0] = start text, [i][1] = end text

    public static boolean disloCustomMessages = true;
    /**
     * Read from the key fixes.ignoreDifficultyEvolution, whose name differs from this field's.
     */
    public static boolean evolutionIgnoreDifficulty = true;

    // 扰动 4 属性倍率
    public static boolean disloFixFourStat = true;
    /**
     * apply clamps the configured value to 0.1..2.0, so 3 becomes 2.0 and 0 becomes 0.1;
     * unparseable text gives 1.5.
     */
    public static double disloFourStatMultiplier = 1.5D;
    // 每个阶段(1~10)独立的属性倍率
    public static final double[] disloFourStatPhases = {1.5D, 1.5D, 1.5D, 1.5D, 1.5D, 1.5D, 1.5D, 1.5D, 1.5D, 1.5D};

    // 扰动 21 减伤
    public static boolean disloFixTwentyOne = true;
    /**
     * Clamped to 0..100 by apply; for example 150 becomes 100.
     */
    public static double disloTwentyOneReduction = 80D;

    // 扰动 20 概率复活
    public static boolean disloFixTwentyRevive = true;
    /**
     * Clamped to 0..100 by apply, falling back to 20 when the text is not a number.
     */
    public static double disloTwentyReviveChance = 20D;

    // 调试: 打印残骸清理的原因(inactive-roll-failed / never-activated)
    public static boolean disloDebug = false;

    public static boolean harvestcraftPresent = true;
    public static boolean simpletombPresent = true;
    public static boolean baublesPresent = true;
    public static boolean meteorFloatingDecorFix = true;
    public static boolean meteorStuckFix = true;
    public static boolean dragonAirCapFix = true;
    public static boolean scalingHeartBlinkFix = true;

    public static boolean disableGrabDarkScreen = true;
    public static boolean compassAnyDimension = true;
    public static boolean primitiveEvolveFix = true;
    public static boolean srpStatusNetwork = true;
    public static boolean tombBaubleLayout = true;       // 记住玩家死亡时饰品栏每个槽位的物品, 拾取时按原槽位还原
    // 原版背景音乐去重: 同一首 music.* 在窗口期内再次被请求就丢掉
    public static boolean vanillaMusicDedupe = true;
    /**
     * Parsed as an int with fallback 90 on unparseable text; apply places no range on it.
     */
    public static int vanillaMusicDedupeSeconds = 90;

    // SRP 状态面板的渲染位置
    public static int srpHudRight = 4;                               // 离屏幕右边缘像素
    /**
     * Both panel offsets fall back to 4 when their text is not an integer, and neither is clamped.
     */
    public static int srpHudY = 4;                                   // 离屏幕顶部像素
    public static boolean meteorDecorDebug = false;
    public static boolean blockAllSrpMusic = false;
    public static boolean enableDisloMessages = true;
    public static boolean enableCompassFix = true;
    public static boolean enableDisloCrashFix = true;
    public static boolean enableWebballFix = true;
    public static boolean enableColonyUnlock = true;
    public static boolean enableTombBaubles = true;
    public static boolean disableColonyDevolve = true;
    public static boolean rcDeterministicSeed = true;

    public static boolean cystLootEnabled = false;
    /**
     * apply copies the text as written, with no check against the listed modes.
     */
    public static String cystLootMode = "srp";        // srp | replace | append | onlyempty
    /**
     * apply clamps this to 1..32, so 0 or a negative count becomes 1.
     */
    public static int cystLootRolls = 1;              // 每 entry 判定几次
    /**
     * Clamped to 0..100 by apply.
     */
    public static double cystLootSlotChance = 50D;    // srp 模式每槽位命中率(%)
    public static boolean cystLootAllowForeign = true; // 收非 srparasites 命名空间物品
    /**
     * Rebuilt by apply on every load. The key is the variant from cystloot.<variant>.<n>, with
     * entry stored as "". The value is a list of rows {String id, Integer min, Integer max, Double
     * prob}, kept in the order the keys appear in VALUES, with min and max at least 1.
     */
    public static final Map<String, List<Object[]>> cystLootByVariant = new LinkedHashMap<String, List<Object[]>>(); // common/uncommon/rare/""(entry) -> [itemId, min, max, prob]

    /**
     * Falls back to the shared "" list only when the variant has no list or an empty one. For
     * "rare" with no rare rows it returns the entry rows; with neither it returns an immutable
     * empty list, so callers must not add to the result.
     */
    public static List<Object[]> cystLootEntriesFor(String variant) {
        List<Object[]> list = cystLootByVariant.get(variant);
        if (list != null && !list.isEmpty()) return list;
        list = cystLootByVariant.get("");
        return list != null ? list : Collections.<Object[]>emptyList();
    }
    public static boolean bossBarEnabled = true;
    /**
     * apply clamps top to 0..240, width to 16..512, height to 2..64, maxBars to 1..16 and spacing
     * to 0..64, so these fields stay in range whatever the file says.
     */
    public static int bossBarTop = 12;                 // 第一条血条顶部 Y
    public static int bossBarWidth = 182;              // 单条条宽
    public static int bossBarHeight = 5;               // 单条条高
    public static int bossBarMaxBars = 4;              // 同屏最多几条
    public static int bossBarSpacing = 4;              // 条之间空隙
    public static boolean bossBarDebug = false;
    public static boolean bossBarAvoidVanilla = true;  // 检测原版 boss 条并下移, 避免互盖
    /**
     * Clamped to 0..64 by apply.
     */
    public static int bossBarVanillaStep = 19;         // 原版 boss 条每条占的高度
    /**
     * Rebuilt by apply from keys bossbar.entities.<id>: the id after the prefix maps to {empty
     * texture, full texture}, taken from the first two comma-separated parts of the value.
     */
    public static final Map<String, String[]> barTextures = new LinkedHashMap<String, String[]>();
    /**
     * Kept as text; parseColor turns it into an int.
     */
    public static String bossBarColorText = "#FFFFFFFF"; // 名字颜色
    /**
     * Parsed by apply with no clamp; unparseable text gives 64.
     */
    public static double bossBarShowRange = 64D;         // 距离 <= 范围(格) 内的实体显示血条

    // 解码失败时返回空串
    private static String decodeB64(String s) {
        // Any failure, including text that is not valid Base64, yields "", so a bad row becomes an
        // empty default instead of stopping class initialization.
        try {
            return new String(Base64.getDecoder().decode(s),
                StandardCharsets.UTF_8);
        } catch (Throwable t) { return ""; }
    }

    // 扰动默认文本(0~25): [0] 开始, [1] 结束, UTF-8 后 base64 存储
    public static final String[][] DISLO_DEFAULT_B64 = {
        {"wqdj5omw5Yqo57yW5Y+3MO+8muWvhOe+pOeahOepuuawlOS8oOaSreWPmOW+l+abtOWKoOW8uueDiO+8jOS9oOiDveWkn+WQrOingeadpeiHquWvhOW3oueahOWRvOWUpOOAgg==",
         "wqdl5omw5Yqo57yW5Y+3MO+8muWvhOe+pOeahOepuuawlOS8oOaSreaViOaenOaBouWkjeS6huato+W4uOOAgg=="},
        {"wqdj5omw5Yqo57yW5Y+3Me+8muWvhOe+pOW8gOWni+i/q+S4jeWPiuW+heWwhuabtOW8uuWkp+eahOihgOiCieazqOWFpeWvhOe+pOeahOaWsOeUn+WEv+S4reOAgg==",
         "wqdl5omw5Yqo57yW5Y+3Me+8muWvhOe+pOS4jeWGjeaPoOiLl+WKqemVv+OAgg=="},
        {"wqdj5omw5Yqo57yW5Y+3Mu+8muWvhOe+pOS4remCo+S6m+i6geWKqOS4jeWuieeahOWutuS8meW8gOWni+a4uOiNoe+8jOadpeS4uuWQjOiDnuaUtuWwuOOAgg==",
         "wqdl5omw5Yqo57yW5Y+3Mu+8muWvhOe+pOWBnOatouS6huWug+S7rOeahOaCvOS6oeOAgg=="},
        {"wqdj5omw5Yqo57yW5Y+3M++8muWvhOe+pOW8gOWni+S6huWug+S7rOeahOaal+adgOihjOWKqOOAgg==",
         "wqdl5omw5Yqo57yW5Y+3M++8muWvhOe+pOeahOaal+adgOihjOWKqOe7k+adn+S6huOAgg=="},
        {"wqdj5omw5Yqo57yW5Y+3NO+8muWvhOe+pOaEpOaAkuS6hu+8jOWPmOW+l+abtOWKoOW8uuWjruOAgg==",
         "wqdl5omw5Yqo57yW5Y+3NO+8muWvhOe+pOeahOaEpOaAkua2iOmAgOS6huOAgg=="},
        {"wqdj5omw5Yqo57yW5Y+3Ne+8muWvhOe+pOaImOiHs+acgOWQjuS4gOWIu++8jOiHquWIjuW9kuWkqe+8gQ==",
         "wqdl5omw5Yqo57yW5Y+3Ne+8muWvhOe+pOS4jeWGjeiHquWIjuW9kuWkqeOAgg=="},
        {"wqdj5omw5Yqo57yW5Y+3Nu+8muWvhOe+pOeahOmFuOa2suWPmOW+l+abtOaYk+a6tuino+aKpOeUsuOAgg==",
         "wqdl5omw5Yqo57yW5Y+3Nu+8muWvhOe+pOeahOmFuOa2suW3sue7j+aBouWkjeato+W4uOOAgg=="},
        {"wqdj5omw5Yqo57yW5Y+3N++8muWvhOe+pOW8gOWni+WQnuWZrOatu+WOu+WQjOiDnuS7rOeahOihgOiCieeUqOS7peWbnuWkjeiHqui6q+OAgg==",
         "wqdl5omw5Yqo57yW5Y+3N++8muWvhOe+pOS4jeWGjeWQnuWZrOatu+WOu+WQjOiDnuS7rOeahOihgOiCieOAgg=="},
        {"wqdj5omw5Yqo57yW5Y+3OO+8muWvhOe+pOWQr+WKqOS6huWQjuWkh+makOiXj+iDvea6kOOAgg==",
         "wqdl5omw5Yqo57yW5Y+3OO+8muWvhOe+pOeahOWQjuWkh+makOiXj+iDvea6kOa2iOiAl+auhuWwveOAgg=="},
        {"wqdj5omw5Yqo57yW5Y+3Oe+8mueci+edgOWvhOe+pOatu+S6oeaXtueIhuWHuueLsOeLnueahOihgOiCie+8jOS9oOaEn+WIsOacieS6m+aDs+WQkOOAgg==",
         "wqdl5omw57yW5Y+3Oe+8muWxj+aBr+WHneelnuS5i+WQju+8jOS9oOS4jeWGjeWPjeiDg+OAgg=="},
        {"wqdj5omw5Yqo57yW5Y+3MTDvvJrlr4TnvqTmtL7lh7rkuobkuIDmibnmiqTljavkuLrmlrDnlJ/nmoTooYDogonkv53pqb7miqToiKrjgII=",
         "wqdl5omw5Yqo57yW5Y+3MTDvvJrlr4TnvqTmlrDnlJ/lhL/nmoTmiqTljavku6zmkqTpgIDkuobjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MTHvvJrlr4TnvqTlj5jlvpfnmb7mr5LkuI3kvrXvvIzkuI3lho3ooqvotJ/pnaLnirbmgIHlvbHlk43jgII=",
         "wqdl5omw5Yqo57yW5Y+3MTHvvJrlr4TnvqTnmb7mr5LkuI3kvrXnmoTmlYjmnpzmtojpgIDkuobjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MTLvvJrkvaDlpLHljrvkuobnkIbmmbrvvIzlvIDlp4vkuI3nlLHoh6rkuLvlnLDmlLvlh7voh6rlt7HjgII=",
         "wqdl5omw5Yqo57yW5Y+3MTLvvJrkvaDnmoTnkIbmmbrmgaLlpI3kuobvvIzkuI3lho3oh6rmrovjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MTPvvJrkvaDlvIDlp4vkuI3lgZzlkZXlkJDjgII=",
         "wqdl5omw5Yqo57yW5Y+3MTPvvJrkvaDkuI3lho3lkZXlkJDjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MTTvvJrlr4TnvqTlvIDlp4vliqjnlKjkuIvkuIDpmLbmrrXnmoTlhbXlipvvvIznm67nmoTmmK/lsIbkvaDlvbvlupXmtojnga0=",
         "wqdl5omw5Yqo57yW5Y+3MTTvvJrlr4TnvqTkuI3lho3otoXliY3osIPnlKjkuIvkuIDpmLbmrrXnmoTlhbXlipvjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MTXvvJrlr4TnvqTlj5jlvpfmgoTml6Dlo7Dmga/vvIzkuI3lho3lpKflo7Dlkoblk67jgII=",
         "wqdl5omw5Yqo57yW5Y+3MTXvvJrlr4TnvqTnmoTlkoblk67lo7DmgaLlpI3kuobmraPluLjjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MTbvvJrlr4TnvqTlvIDlp4vpmpDol4/oh6rlt7HnmoTohJrmraXlo7DjgII=",
         "wqdl5omw5Yqo57yW5Y+3MTbvvJrlr4TnvqTph43mlrDlrabkvJrkuoblpb3lpb3otbDot6/jgII="},
        {"wqdj5omw5Yqo57yW5Y+3MTfvvJrlr4TnvqTnu4PkuaDkuoblh7vnoLTnm77niYzvvIzmsaHmn5Ppo5/niannmoTmioDlt6fjgII=",
         "wqdl5omw5Yqo57yW5Y+3MTfvvJrlr4TnvqTkuI3lho3lh7vnoLTnm77niYzvvIzmsaHmn5Ppo5/nianjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MTjvvJrlr4TnvqTlj5jlvpflkJ3llazvvIzkuI3lho3kuqfnlJ/mjonokL3nianjgII=",
         "wqdl5omw5Yqo57yW5Y+3MTjvvJrlr4TnvqTph43mlrDlvIDlp4vkuqfnlJ/mjonokL3nianjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MTnvvJrlr4TnvqTlvIDlp4vnlKjnlJ/nlLXph4/kuqfkurrmgKfvvIzoh6rliqjlop7plb/lh7vmnYDmlbDjgII=",
         "wqdl5omw5Yqo57yW5Y+3MTnvvJrlr4TnvqTnmoTlh7vmnYDmlbDkuI3lho3oh6rliqjlop7plb/jgII="},
        {"wqdj5omw5Yqo57yW5Y+3MjDvvJrlr4TnvqTnmoTmrovpqrjvvIzlpLTpooXvvIzooYDogonpg73lsIbov4XpgJ/lpI3mtLvjgII=",
         "wqdl5omw5Yqo57yW5Y+3MjDvvJrlr4TnvqTnmoTmrovpqrjvvIzlpLTpooXvvIzooYDogonkuI3lho3ov4XpgJ/lpI3mtLvjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MjHvvJrlr4TnvqTojrflvpfkuobmsLjnlJ/kuI3nga3nmoTouqvouq/vvIzngavnhLDnjrDlnKjmmK/llK/kuIDog73lvbvlupXmnYDmrbvlroPku6znmoTmlrnms5XjgII=",
         "wqdl5omw5Yqo57yW5Y+3MjHvvJrnhornhorng4jngavkuIvvvIzlr4TnvqTkuI3lho3msLjnlJ/jgII="},
        {"wqdj5omw5Yqo57yW5Y+3MjLvvJrlr4TnvqTnmoTlsLjmtrLlubLmibDkuobkvaDnmoTmrablmajvvIzpmY3kvY7kvaDlr7nlroPku6zlkIzml4/nmoTmlLvlh7vlipvjgII=",
         "wqdl5omw5Yqo57yW5Y+3MjLvvJrlr4TnvqTnmoTlsLjmtrLkuI3lho3lubLmibDkvaDnmoTmrablmajjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MjPvvJrlr4TnvqTlvIDlp4vliqDpgJ/lu7rorr7ogZrnlJ/lnLDjgII=",
         "wqdl5omw5Yqo57yW5Y+3MjPvvJrlr4TnvqTkuI3lho3liqDpgJ/lu7rorr7ogZrnlJ/lnLDjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MjTvvJrlr4TnvqTlvIDlp4vliqDpgJ/mianlvKDoioLngrnjgII=",
         "wqdl5omw5Yqo57yW5Y+3MjTvvJrlr4TnvqTkuI3lho3liqDpgJ/mianlvKDoioLngrnjgII="},
        {"wqdj5omw5Yqo57yW5Y+3MjXvvJrlr4TnvqTol4/ljL/kuo7mlrnlnZfkuYvkuK3jgII=",
         "wqdl5omw5Yqo57yW5Y+3MjXvvJrlr4TnvqTkuI3lho3ol4/ljL/kuo7mlrnlnZfkuYvkuK3jgII="}
    };

    // === 默认值表: 加新字段必须同步加到这里 ===
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<String, String>();

    // 各字段注释(写配置文件时输出)
    private static final Map<String, String> COMMENTS = new LinkedHashMap<String, String>();

    /**
     * Set only by load; parse and writeConfig use it, so neither can run before load.
     */
    private static File configFile;
    /**
     * Holds the parsed file as full dotted keys (section + "." + name) mapped to trimmed values.
     * parse fills it, upgrade adds missing defaults, writeConfig writes it back, and apply and
     * customValue read it.
     */
    private static final Map<String, String> VALUES = new LinkedHashMap<String, String>();

    // 已废弃的键: 读到时忽略, 重写配置时清掉
    private static final Set<String> REMOVED_KEYS = new HashSet<String>(Arrays.asList(
        "fixes.fixImmortalParasites",
        "fixes.fixUnknownRecipeRewards",
        "fixes.enableDifficultyReset"
    ));

    // 读到了 REMOVED_KEYS 里的陈旧项 → 强制重写
    private static boolean legacyKeysSeen = false;

    static {
        // Insertion order here is the order keys are written within each section, because
        // writeConfig walks DEFAULTS in order. A key whose section is not one of those listed in
        // writeConfig would never be written.
        DEFAULTS.put("fixes.enableMusicFix",               "true");
        DEFAULTS.put("fixes.blockAllSrpMusic",             "false");
        DEFAULTS.put("fixes.ignoreDifficultyEvolution",    "true");
        DEFAULTS.put("fixes.enableMeteorDecorFix",         "true");
        DEFAULTS.put("fixes.enableMeteorStuckFix",         "true");
        DEFAULTS.put("fixes.enableDragonAirCapFix",        "true");
        DEFAULTS.put("fixes.fixScalingHealthHeartBlink",   "true");
        DEFAULTS.put("fixes.tombBaubleLayout",              "true");
        DEFAULTS.put("fixes.vanillaMusicDedupe",            "true");
        DEFAULTS.put("fixes.vanillaMusicDedupeSeconds",     "90");
        // The section is "hud", so the file line reads srpStatus.right=4 under [hud], and parse
        // rebuilds the full key.
        DEFAULTS.put("hud.srpStatus.right",                 "4");
        DEFAULTS.put("hud.srpStatus.y",                     "4");
        DEFAULTS.put("fixes.meteorDecorDebug",             "false");

        DEFAULTS.put("dislo.rewrite21",             "true");
        DEFAULTS.put("dislo.reduction21",           "80");
        DEFAULTS.put("dislo.rewrite20",             "true");
        DEFAULTS.put("dislo.reviveChance20",        "20");
        // This runs after DISLO_DEFAULT_B64 is initialized because static initializers run in
        // textual order; a row that fails to decode gets "".
        for (int i = 0; i < DISLO_DEFAULT_B64.length; i++) {
            DEFAULTS.put("dislo.msg." + i + ".start", decodeB64(DISLO_DEFAULT_B64[i][0]));
            DEFAULTS.put("dislo.msg." + i + ".end",   decodeB64(DISLO_DEFAULT_B64[i][1]));
        }

        DEFAULTS.put("fixes.enableDisloMessages",       "true");
        DEFAULTS.put("fixes.enableCompassFix",          "true");
        DEFAULTS.put("fixes.enableDisloCrashFix",       "true");
        DEFAULTS.put("fixes.enableWebballFix",          "true");
        DEFAULTS.put("fixes.enableColonyUnlock",        "true");
        DEFAULTS.put("fixes.enableTombBaubles",         "true");
        DEFAULTS.put("fixes.disableColonyDevolve",      "true");
        DEFAULTS.put("fixes.rcDeterministicSeed",        "true");
        DEFAULTS.put("fixes.srpStatusNetwork",          "true");
        DEFAULTS.put("fixes.disableGrabDarkScreen",     "true");
        DEFAULTS.put("fixes.primitiveEvolveFix",        "true");
        DEFAULTS.put("fixes.compassAnyDimension",       "true");
        DEFAULTS.put("dislo.enableCustomMessages",      "true");
        DEFAULTS.put("dislo.fixFourStat",               "true");
        DEFAULTS.put("dislo.fourStatMultiplier",        "1.5");
        // 每阶段独立倍率
        DEFAULTS.put("dislo.fourStatPhase1",            "1.5");
        DEFAULTS.put("dislo.fourStatPhase2",            "1.5");
        DEFAULTS.put("dislo.fourStatPhase3",            "1.5");
        DEFAULTS.put("dislo.fourStatPhase4",            "1.5");
        DEFAULTS.put("dislo.fourStatPhase5",            "1.5");
        DEFAULTS.put("dislo.fourStatPhase6",            "1.5");
        DEFAULTS.put("dislo.fourStatPhase7",            "1.5");
        DEFAULTS.put("dislo.fourStatPhase8",            "1.5");
        DEFAULTS.put("dislo.fourStatPhase9",            "1.5");
        DEFAULTS.put("dislo.fourStatPhase10",           "1.5");
        DEFAULTS.put("dislo.fixTwentyOne",              "true");
        DEFAULTS.put("dislo.twentyOneReduction",        "80");
        DEFAULTS.put("dislo.fixTwentyRevive",           "true");
        DEFAULTS.put("dislo.twentyReviveChance",        "20");
        DEFAULTS.put("dislo.debug",                     "false");

        // 26 个扰动的默认中文文本(覆盖上面解码出的值)
        DEFAULTS.put("dislo.msg.0.start", "§c扰动编号0：寄群的空气传播变得更加强烈，你能够听见来自寄巢的呼唤。");
        // These puts reuse keys already added by the loop above. A LinkedHashMap re-put replaces
        // the value but keeps the original position, so these literal texts become the defaults
        // while the key order stays the loop's.
        DEFAULTS.put("dislo.msg.0.end",   "§e扰动编号0：寄群的空气传播效果恢复了正常。");
        DEFAULTS.put("dislo.msg.1.start", "§c扰动编号1：寄群开始迫不及待将更强大的血肉注入寄群的新生儿中。");
        DEFAULTS.put("dislo.msg.1.end",   "§e扰动编号1：寄群不再提苗助长。");
        DEFAULTS.put("dislo.msg.2.start", "§c扰动编号2：寄群中那些躁动不安的家伙开始游荡，来为同胞收尸。");
        DEFAULTS.put("dislo.msg.2.end",   "§e扰动编号2：寄群停止了它们的悼亡。");
        DEFAULTS.put("dislo.msg.3.start", "§c扰动编号3：寄群开始了它们的暗杀行动。");
        DEFAULTS.put("dislo.msg.3.end",   "§e扰动编号3：寄群的暗杀行动结束了。");
        DEFAULTS.put("dislo.msg.4.start", "§c扰动编号4：寄群愤怒了，变得更加强壮。");
        DEFAULTS.put("dislo.msg.4.end",   "§e扰动编号4：寄群的愤怒消退了。");
        DEFAULTS.put("dislo.msg.5.start", "§c扰动编号5：寄群战至最后一刻，自刎归天！");
        DEFAULTS.put("dislo.msg.5.end",   "§e扰动编号5：寄群不再自刎归天。");
        DEFAULTS.put("dislo.msg.6.start", "§c扰动编号6：寄群的酸液变得更易溶解护甲。");
        DEFAULTS.put("dislo.msg.6.end",   "§e扰动编号6：寄群的酸液已经恢复正常。");
        DEFAULTS.put("dislo.msg.7.start", "§c扰动编号7：寄群开始吞噬死去同胞们的血肉用以回复自身。");
        DEFAULTS.put("dislo.msg.7.end",   "§e扰动编号7：寄群不再吞噬死去同胞们的血肉。");
        DEFAULTS.put("dislo.msg.8.start", "§c扰动编号8：寄群启动了后备隐藏能源。");
        DEFAULTS.put("dislo.msg.8.end",   "§e扰动编号8：寄群的后备隐藏能源消耗殆尽。");
        DEFAULTS.put("dislo.msg.9.start", "§c扰动编号9：看着寄群死亡时爆出狰狞的血肉，你感到有些想吐。");
        DEFAULTS.put("dislo.msg.9.end",   "§e扰编号9：屏息凝神之后，你不再反胃。");
        DEFAULTS.put("dislo.msg.10.start","§c扰动编号10：寄群派出了一批护卫为新生的血肉保驾护航。");
        DEFAULTS.put("dislo.msg.10.end",  "§e扰动编号10：寄群新生儿的护卫们撤退了。");
        DEFAULTS.put("dislo.msg.11.start","§c扰动编号11：寄群变得百毒不侵，不再被负面状态影响。");
        DEFAULTS.put("dislo.msg.11.end",  "§e扰动编号11：寄群百毒不侵的效果消退了。");
        DEFAULTS.put("dislo.msg.12.start","§c扰动编号12：你失去了理智，开始不由自主地攻击自己。");
        DEFAULTS.put("dislo.msg.12.end",  "§e扰动编号12：你的理智恢复了，不再自残。");
        DEFAULTS.put("dislo.msg.13.start","§c扰动编号13：你开始不停呕吐。");
        DEFAULTS.put("dislo.msg.13.end",  "§e扰动编号13：你不再呕吐。");
        DEFAULTS.put("dislo.msg.14.start","§c扰动编号14：寄群开始动用下一阶段的兵力，目的是将你彻底消灭");
        DEFAULTS.put("dislo.msg.14.end",  "§e扰动编号14：寄群不再超前调用下一阶段的兵力。");
        DEFAULTS.put("dislo.msg.15.start","§c扰动编号15：寄群变得悄无声息，不再大声咆哮。");
        DEFAULTS.put("dislo.msg.15.end",  "§e扰动编号15：寄群的咆哮声恢复了正常。");
        DEFAULTS.put("dislo.msg.16.start","§c扰动编号16：寄群开始隐藏自己的脚步声。");
        DEFAULTS.put("dislo.msg.16.end",  "§e扰动编号16：寄群重新学会了好好走路。");
        DEFAULTS.put("dislo.msg.17.start","§c扰动编号17：寄群练习了击破盾牌，污染食物的技巧。");
        DEFAULTS.put("dislo.msg.17.end",  "§e扰动编号17：寄群不再击破盾牌，污染食物。");
        DEFAULTS.put("dislo.msg.18.start","§c扰动编号18：寄群变得吝啬，不再产生掉落物。");
        DEFAULTS.put("dislo.msg.18.end",  "§e扰动编号18：寄群重新开始产生掉落物。");
        DEFAULTS.put("dislo.msg.19.start","§c扰动编号19：寄群开始用生电量产人性，自动增长击杀数。");
        DEFAULTS.put("dislo.msg.19.end",  "§e扰动编号19：寄群的击杀数不再自动增长。");
        DEFAULTS.put("dislo.msg.20.start","§c扰动编号20：寄群的残骸，头颅，血肉都将迅速复活。");
        DEFAULTS.put("dislo.msg.20.end",  "§e扰动编号20：寄群的残骸，头颅，血肉不再迅速复活。");
        DEFAULTS.put("dislo.msg.21.start","§c扰动编号21：寄群获得了永生不灭的身躯，火焰现在是唯一能彻底杀死它们的方法。");
        DEFAULTS.put("dislo.msg.21.end",  "§e扰动编号21：熊熊烈火下，寄群不再永生。");
        DEFAULTS.put("dislo.msg.22.start","§c扰动编号22：寄群的尸液干扰了你的武器，降低你对它们同族的攻击力。");
        DEFAULTS.put("dislo.msg.22.end",  "§e扰动编号22：寄群的尸液不再干扰你的武器。");
        DEFAULTS.put("dislo.msg.23.start","§c扰动编号23：寄群开始加速建设聚生地。");
        DEFAULTS.put("dislo.msg.23.end",  "§e扰动编号23：寄群不再加速建设聚生地。");
        DEFAULTS.put("dislo.msg.24.start","§c扰动编号24：寄群开始加速扩张节点。");
        DEFAULTS.put("dislo.msg.24.end",  "§e扰动编号24：寄群不再加速扩张节点。");
        DEFAULTS.put("dislo.msg.25.start","§c扰动编号25：寄群藏匿于方块之中。");
        DEFAULTS.put("dislo.msg.25.end",  "§e扰动编号25：寄群不再藏匿于方块之中。");

        // ---- 增生肿瘤战利品 ----
        DEFAULTS.put("cystloot.enable", "false");
        DEFAULTS.put("cystloot.mode",   "srp");
        DEFAULTS.put("cystloot.rolls",  "1");
        DEFAULTS.put("cystloot.slotChance", "50");
        DEFAULTS.put("cystloot.allowForeignItems", "true");
        // 条目格式: 物品id,最少,最多,概率%
        DEFAULTS.put("cystloot.common.1",     "srparasites:assimilated_flesh,1,1,100");
        // Each value is id,min,max,percent; apply splits on commas and skips rows with fewer than
        // four parts.
        DEFAULTS.put("cystloot.common.2",     "srparasites:bone,1,1,100");
        DEFAULTS.put("cystloot.uncommon.1",    "srparasites:ada_summoner_drop,1,1,100");
        DEFAULTS.put("cystloot.uncommon.2",    "srparasites:ada_yelloweye_drop,1,1,100");
        DEFAULTS.put("cystloot.uncommon.3",    "srparasites:ada_manducater_drop,1,1,100");
        DEFAULTS.put("cystloot.uncommon.4",    "srparasites:ada_reeker_drop,1,1,100");
        DEFAULTS.put("cystloot.uncommon.5",    "srparasites:ada_longarms_drop,1,1,100");
        DEFAULTS.put("cystloot.uncommon.6",    "srparasites:ada_bolster_drop,1,1,100");
        DEFAULTS.put("cystloot.uncommon.7",    "srparasites:ada_arachnida_drop,1,1,100");
        DEFAULTS.put("cystloot.uncommon.8",    "srparasites:ada_devourer_drop,1,1,100");
        DEFAULTS.put("cystloot.uncommon.9",    "srparasites:assimilated_flesh,1,1,100");
        DEFAULTS.put("cystloot.uncommon.10",   "srparasites:bone,1,1,100");
        DEFAULTS.put("cystloot.rare.1",     "srparasites:beckon_drop,1,1,100");
        DEFAULTS.put("cystloot.rare.2",     "srparasites:dispatcher_drop,1,1,100");
        DEFAULTS.put("cystloot.rare.3",     "srparasites:lurecomponent4,1,1,100");
        DEFAULTS.put("cystloot.rare.4",     "srparasites:lurecomponent5,1,1,100");
        DEFAULTS.put("cystloot.rare.5",     "srparasites:lurecomponent6,1,1,100");

        // ---- bossbar 血条 ----
        DEFAULTS.put("bossbar.enable", "true");
        DEFAULTS.put("bossbar.top", "12");
        DEFAULTS.put("bossbar.width", "182");
        DEFAULTS.put("bossbar.height", "5");
        DEFAULTS.put("bossbar.maxBars", "4");
        DEFAULTS.put("bossbar.spacing", "4");
        DEFAULTS.put("bossbar.debug", "false");
        DEFAULTS.put("bossbar.avoidVanilla", "true");
        DEFAULTS.put("bossbar.vanillaStep", "19");
        DEFAULTS.put("bossbar.colorText", "#FFFFFFFF");
        DEFAULTS.put("bossbar.showRange", "64");
        // 实体ID=空条贴图,满条贴图
        DEFAULTS.put("bossbar.entities.srparasites:kirin", "kirinempty.png,kirinfull.png");
        // Keys with the bossbar.entities. prefix form their own section, so this entry is written
        // under [bossbar.entities] with only the entity id left of the '='.
        DEFAULTS.put("bossbar.entities.srparasites:draconite", "draconiteempty.png,draconitefull.png");
    }

    static {
        // ---- [fixes]: 开关
        COMMENTS.put("fixes.enableMusicFix",                  "修复模组强行截断原版/其他模组的 BGM（含 musicToRemove 黑名单）");
        // writeConfig splits each comment on "\n" and writes every piece as a "# " line. It looks
        // comments up only by section name or by exact DEFAULTS key.
        COMMENTS.put("fixes.ignoreDifficultyEvolution",     "让世界难度不影响演化：\n  · 创建世界时选的 简单/普通/困难/不可能 原本会给演化点数乘 0.5/1/3/10\n  · 原版难度(Easy/Normal/Hard) 原本会把每次获得的点数上限压成\n    (难度id / 2) × Point Cap，Easy 下是 0 → 演化永远不涨、指令设等级也会被打回\n开启后两项都不再生效；关掉则还原 SRP 原版行为");
        COMMENTS.put("fixes.fixScalingHealthHeartBlink",    "ScalingHealth 1.3.42 的心形闪动写错了：blink 直接从 hurtResistantTime / 3 % 2 算，\n而不是原版那套 healthUpdateCounter 窗口（这个字段在它类里根本不存在）\n结果只要处在受伤后的无敌期，血条就一直在「当前血量」和 1 秒前的旧快照之间跳\n连续挨打时闪动几乎不停；开启后 blink 恒为 false，血条永远画真实血量");
        COMMENTS.put("fixes.enableMeteorDecorFix",          "陨石坑的「清除植被」顺带清掉雪片(minecraft:snow_layer)与潘马斯果子(harvestcraft:pam*)\nSRP 原本只认植物/木头/树叶材质，这两类会留在被炸掉的树顶悬空");
        COMMENTS.put("fixes.enableMeteorStuckFix",          "srparasites:meteor 卡在天上不动时，逐 tick 补一点向下加速度\nEntityMeteor 每 tick 做 motion += acceleration; motion *= damping\n卡住时 accelerationY 被清成 0，速度被阻尼磨光，就永久悬停在空中\n开启后：悬空 + 高度 > 50 + 几乎不下落，累计 20 tick 开始把 accelerationY 往下压\n每 tick -0.002，上限 -0.08，会缓慢加速下落而不是瞬间砸下来");
        COMMENTS.put("fixes.enableDragonAirCapFix",         "给同化末影龙补上 EntityCanFly 标记接口\nSRP 的刷怪检查用 instanceof EntityCanFly 统计空中生物，超过 Mob Air Cap 就拒绝生成\nEntityInfDragonE 漏了这个空接口，因此在午夜这类阶段 10 维度里完全不受上限约束\n开启后它会被正常计数并卡在 Mob Air Cap（默认 10）以下\nEntityCanFly 没有任何方法，只影响 instanceof 判定，不改其它行为");
        COMMENTS.put("fixes.vanillaMusicDedupe",            "原版背景音乐去重：同一首 music.* 在窗口期内再次被请求就丢掉后来的那次\n整合包的 musicinterval 把间隔压到 50~60 秒，曲长却有 1~3 分钟，\n于是常出现同一条 BGM 叠着放两遍；false = 关掉这个去重");
        COMMENTS.put("fixes.vanillaMusicDedupeSeconds",     "判定重复的时间窗口（秒）：默认 90，必须大于 musicinterval 的 maxinterval(60 秒)，\n否则连续两次同名请求（间隔 50~60 秒）根本拦不到；\n代价是被拦那次之后约 mininterval 内没有新曲子");
        COMMENTS.put("hud.srpStatus.right",                "SRP 状态面板距屏幕右边缘的距离（像素，GUI 缩放后的坐标）。\n面板不能用鼠标拖动，只能改这里；改完重进世界生效");
        COMMENTS.put("hud.srpStatus.y",                    "SRP 状态面板距屏幕顶部的距离（像素）");
        COMMENTS.put("fixes.tombBaubleLayout",              "墓碑记住玩家死亡时饰品栏每个槽位与副手的物品，拾取时按原槽位还原\n解决「全槽位通用饰品先占用戒指槽，导致戒指专属饰品掉在地上」\nfalse = 保持原来的「按空槽贪心分配」行为");
        COMMENTS.put("fixes.srpStatusNetwork",              "联机时广播 SRP 阶段与扰动事件给状态面板；关掉可完全禁用这条网络功能");
        COMMENTS.put("fixes.disableGrabDarkScreen",         "去掉 Seizer / Hijacked Golem 抓取时的整屏压黑（只改 MsgQlipShake 的 dark 参数）");
        COMMENTS.put("fixes.primitiveEvolveFix",            "补上 pri_vermin / pri_lum 的进化分支（击杀数 > adaptedKills 时进化为 Adapted，含雷击进化）");
        COMMENTS.put("fixes.compassAnyDimension",           "节点/聚生地指南针在任意维度都指向真实目标；关掉则恢复只有主世界生效");
        COMMENTS.put("fixes.meteorDecorDebug",              "调试用：陨石补清扫每次都会在日志打印 中心/半径/Y范围/清除数量");
        COMMENTS.put("fixes.blockAllSrpMusic",              "阻止 SRP 自己的全部 BGM（演化阶段曲 ×10、生物群系曲、循质袭击曲、唱片 ×3）\n默认 false。与 enableMusicFix 配合：那个修复让 SRP 不再掐别人的音乐，这个选项再把 SRP 自己的曲子关掉");
        COMMENTS.put("fixes.enableDisloMessages",           "扰动事件提示改为内置中文，不再读取配置文件文案");
        COMMENTS.put("fixes.enableCompassFix",              "修复节点指南针指向错误（原版会指向最远节点）");
        COMMENTS.put("fixes.enableDisloCrashFix",           "修复扰动 2 自然结束时服务端崩溃（bound must be positive）");
        COMMENTS.put("fixes.enableWebballFix",              "修复寄生虫网球砸中方块时生成原版白色蜘蛛网");
        COMMENTS.put("fixes.enableColonyUnlock",            "解除卓越种的殖民地生成限制，使其能随阶段自然刷新");
        COMMENTS.put("fixes.enableTombBaubles",             "捡尸时饰品直接穿戴到饰品栏，背包满也不会掉地上");
        COMMENTS.put("fixes.disableColonyDevolve",          "寄生虫死亡时不再退化成低阶，并补齐 super.onDeath（否则那一支不派发死亡事件，战利品与 FTB 击杀任务都会丢）");
        COMMENTS.put("fixes.rcDeterministicSeed",           "把 Recurrent Complex 的结构生成随机源换成 chunk 确定性种子\n公式与 RC 自己的 WorldGenStructures.chunkSeed 一致，效果等于强制走 retrogen 那套随机\n开启后新生成区块的结构分布会与默认不同（已有区块不变），换来的是任意坐标都能精确复算\n关掉即恢复 RC 原版行为（此时 RCProbe 的预测不再对应实际生成）");

        // ---- [dislo]: 扰动事件
        COMMENTS.put("dislo.rewrite21",          "改写扰动21：原本寄生虫未着火时完全无敌，改成按 reduction21 减伤");
        COMMENTS.put("dislo.reduction21",        "扰动21 的减伤百分比（默认 80 → 只吃 20% 伤害）");
        COMMENTS.put("dislo.rewrite20",          "改写扰动20：残骸/头颅原本必定复活，改成按 reviveChance20 概率复活\n（一只寄生体会掉多个残骸，必定复活会让怪物越打越多）");
        COMMENTS.put("dislo.reviveChance20",     "扰动20 的复活概率（%，默认 20）");
        COMMENTS.put("dislo.enableCustomMessages","扰动提示文本是否走本配置（false = 用内置中文默认）");
        COMMENTS.put("dislo.fixFourStat",        "扰动4（属性强化）的倍率是否受控：false = 原版固定 2 倍");
        COMMENTS.put("dislo.fourStatPhaseN",     "扰动4 在第 N 阶段（N = 1~10）的属性倍率，作用于生命上限/护甲/攻击力，上限 2.0\n原版其实各阶段恒为 2 倍（int 截断导致），所以想低于 2 倍只能靠这里");
        COMMENTS.put("dislo.fourStatMultiplier", "扰动4 的属性倍率（原版是 2.0，因为原版算的是 1 + int值）");
        COMMENTS.put("dislo.fixTwentyOne",       "扰动21改为减伤：true 时未着火的寄生虫不再无敌，改为按 twentyOneReduction 减伤");
        COMMENTS.put("dislo.twentyOneReduction", "扰动21 的伤害减免百分比（0~100，80 = 只吃两成伤害）");
        COMMENTS.put("dislo.fixTwentyRevive",    "扰动20 残骸/头颅复活的概率是否受控（false = 原版必定复活）");
        COMMENTS.put("dislo.debug",              "调试：残骸被清理时打印原因（inactive-roll-failed / never-activated）");
        COMMENTS.put("dislo.twentyReviveChance", "扰动20 每次复活成功的概率百分比（原版 100）");
        COMMENTS.put("dislo.msg.N.start",        "扰动代码 N 生效时的提示文本（N = 0~25）");
        COMMENTS.put("dislo.msg.N.end",          "扰动代码 N 结束时的提示文本");

        // ---- [cystloot]: 三色增生肿瘤（良性/恶性/转移性）的战利品
        COMMENTS.put("cystloot.enable",   "接管三色增生肿瘤（良性/恶性/转移性）的战利品：1.10.9 里这些容器由代码生成，没有掉落表可改\n开启后玩家第一次打开肿瘤时，按下面的条目重新填充；默认关闭");
        COMMENTS.put("cystloot.mode",     "srp = 复刻 SRP 原版算法（每槽 50% 概率落一个，从该档列表等概率抽，默认）\nreplace = 清空后按条目概率逐条重填；append = 保留原有再补；onlyempty = 只在容器为空时填\nsrp 模式下第 4 列概率不生效（等概率抽取）");
        COMMENTS.put("cystloot.rolls",    "每个条目做几次判定（1 次 = 每条目最多出一组）");
        COMMENTS.put("cystloot.slotChance", "srp 模式下每个槽位落战利品的概率（%，0~100）\n原版是 50（一半槽位留空）；27 格的容器 50 = 期望约 13 件，100 = 全满，0 = 全空");
        COMMENTS.put("cystloot.allowForeignItems", "允许肿瘤容器收下非 srparasites 命名空间的物品\nSRP 原版 isValidParasiteLootItem 只放行 srparasites: 的物品（且拒绝方块物品），\n所以别的模组的物品丢进肿瘤会被换成空气；这里放宽命名空间那一关\n关掉后恢复 SRP 原版白名单（本模组填进去的外模组物品也会被清掉）");
        COMMENTS.put("cystloot.common.N",    "良性增生肿瘤（parasiteloot variant=common）的条目，格式：物品id,最少,最多,概率%");
        COMMENTS.put("cystloot.uncommon.N",  "恶性增生肿瘤（variant=uncommon）的条目，格式同上");
        COMMENTS.put("cystloot.rare.N",      "转移性肿瘤（variant=rare）的条目，格式同上；某一类没配任何条目时退回 cystloot.entry.N");
        COMMENTS.put("cystloot.entry.N",     "共用的兜底条目，某类没单独配时才生效");

        // ---- [bossbar]: 血条
        COMMENTS.put("bossbar.enable",          "是否显示自定义血条");
        COMMENTS.put("bossbar.top",             "第一条血条的顶部 Y 坐标（原版 boss 血条默认也是 12；本模组画在原版之后，会盖在上面）");
        COMMENTS.put("bossbar.width",           "单条血条绘制宽度（GUI 像素），贴图里这条血条必须正好这么宽");
        COMMENTS.put("bossbar.height",          "单条血条绘制高度（GUI 像素）");
        COMMENTS.put("bossbar.maxBars",         "同屏最多显示几条（按距离从近到远取，1 = 只显示最近的一只）");
        COMMENTS.put("bossbar.spacing",         "两条血条之间的额外空隙（像素）；一条占 9px 名字 + height + spacing");
        COMMENTS.put("bossbar.debug",           "调试用：true 时把进入范围过的每种实体连注册名打一次日志，方便查 ID 加血条");
        COMMENTS.put("bossbar.avoidVanilla",    "自动避开原版 boss 血条：true 时检测屏幕上已有几条原版 boss 条，把本模组的条整体下移\n原版 boss 条从 y=12 开始、每条占 19 像素（10 + 字高 9），所以下移量 = 条数 x vanillaStep");
        COMMENTS.put("bossbar.vanillaStep",     "原版 boss 条每条占的垂直高度；只有装了别的 boss 条模组时才需要改");
        COMMENTS.put("bossbar.colorText",       "名字文字颜色，格式 #AARRGGBB");
        COMMENTS.put("bossbar.showRange",       "显示距离（格）");
        COMMENTS.put("bossbar.entities",        "任意生物都可以加血条：实体ID=空条贴图,满条贴图\n两种写法：\n  1) 只写文件名 -> assets/mirasitesrpfix/textures/gui/bars/<文件名>（jar 内或资源包内）\n  2) 写完整路径 -> 命名空间:路径，比如 minecraft:textures/gui/bars.png\n贴图必须是 256x256 的图集，血条画在左上角 width x height 区域\n（Gui.drawTexturedModalRect 的 UV 分母写死 256，直接塞 182x5 裸图只会画出顶行颜色）\n实体ID 取自 /summon 用的注册名；查不到注册名的实体可以写类名，如 EntityKirin\n不知道 ID 时把 [bossbar] debug 设成 true，进游戏后日志会按种类列出 id\n例：minecraft:wither=minecraft:textures/gui/bars.png,minecraft:textures/gui/bars.png\n    srparasites:kirin=kirinempty.png,kirinfull.png");
    }

    /**
     * Holds only static state, so no instances are created.
     */
    private DraleRiaConfig() { }

    /**
     * If any step throws, including a failed write or rename, the catch discards whatever was
     * parsed, copies every default into VALUES and applies them. The fields then end with
     * defaults, while the file on disk may be left as it was.
     */
    public static void load(File gameDir) {
        try {
            File configDir = new File(gameDir, "config");
            if (!configDir.exists()) configDir.mkdirs();
            configFile = new File(configDir, "miraisitesrpfix.cfg");
            // 没有就写一份默认值(自带注释)
            if (!configFile.exists()) {
                writeConfig(false);
            }
            boolean regenerated = false;
            // 总是 parse 一次, 再决定要不要 upgrade
            parse();
            // True when a DEFAULTS key is absent or a removed key was read. The rewrite keeps
            // existing values and adds the missing ones, so a key newly added to DEFAULTS appears
            // in the file on the next start.
            if (hasMissingDefaults()) {
                upgrade();
                regenerated = true;
            }
            // Runs after parse and any upgrade, so the fields reflect the merged VALUES.
            apply();
            DraleRiaTransformer.log("config loaded from " + configFile.getAbsolutePath()
                    + (regenerated ? "  (已按标准布局重写：补全新增项 / 清理废弃键)" : ""));
            // 诊断: 把最终 bossbar 配置打到日志
            DraleRiaTransformer.log("  boss bars configured: " + barTextures.size()
                    + "  (size " + bossBarWidth + "x" + bossBarHeight
                    + ", max " + bossBarMaxBars + " on screen"
                    + ", range " + (int) bossBarShowRange + ")");
            // Logs each configured entity id with its two texture names.
            for (String id : barTextures.keySet()) {
                DraleRiaTransformer.log("    " + id + " -> "
                        + barTextures.get(id)[0] + ", " + barTextures.get(id)[1]);
            }
        } catch (Throwable t) {
            DraleRiaTransformer.log("config load failed, using defaults: " + t);
            // Clearing first drops partly parsed values so that only defaults remain.
            VALUES.clear();
            VALUES.putAll(DEFAULTS);
            apply();
        }
    }

    // key 所属的 section
    private static String sectionOf(String key) {
        // bossbar.entities.* 单独归在 bossbar.entities 段
        if (key.startsWith("bossbar.entities.")) return "bossbar.entities";
        // For other keys the section is the text before the first dot: "hud.srpStatus.y" gives
        // "hud", and a key without a dot gives "".
        int i = key.indexOf('.');
        return i < 0 ? "" : key.substring(0, i);
    }

    // key 去掉所属 section 前缀(用于写入文件)
    private static String nameOf(String key) {
        // Removes the section and the dot: "bossbar.entities.a:b" has section "bossbar.entities"
        // and name "a:b". parse later joins the two back with a dot.
        String sec = sectionOf(key);
        return sec.isEmpty() ? key : key.substring(sec.length() + 1);
    }

    // 把当前 VALUES 重写成标准布局: 固定文件头 + 分段 + DEFAULTS 注释/顺序, 写临时文件后替换旧文件
    private static void writeConfig(boolean isRegen) throws Exception {
        // Only these sections are written, so a rewrite drops any user key whose section is not
        // listed, including keys with no section. The order here is the order of sections in the
        // file.
        String[] sections = new String[] {"fixes", "hud", "bossbar", "bossbar.entities", "cystloot", "dislo"};
        // Writes to a sibling .tmp file first, so a failure while writing leaves the current file
        // untouched until the replace step.
        File tmp = new File(configFile.getAbsolutePath() + ".tmp");
        Writer w = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
        try {
            w.write("# MirasiteDraleRia configuration\n");
            w.write("# Delete this file to regenerate it with defaults.\n");
            w.write("# 删除本文件后下次启动会自动重建为默认值\n");
            // isRegen is true only when called from upgrade; a first-time default file gets no
            // notice line.
            if (isRegen) {
                w.write("# 本次启动按标准布局重写了配置：补全了新增项 / 清掉了已废弃的键，原有取值全部保留，手写注释被标准注释替换\n");
            }
            w.write("\n");

            // Numbered keys share their family's ".N" comment, written above the first of them.
            Set<String> families = new HashSet<String>();
            for (String sec : sections) {
                w.write("[" + sec + "]\n");
                // 段级注释(如果有)
                String secComment = COMMENTS.get(sec);
                if (secComment != null) {
                    for (String l : secComment.split("\n")) w.write("# " + l + "\n");
                }
                // 该段的所有 DEFAULTS key: 标准注释 + 用户值(没有则用默认)
                for (Map.Entry<String, String> e : DEFAULTS.entrySet()) {
                    // Each DEFAULTS key is written once, in its own section, with the value read
                    // from the file if present and the default otherwise.
                    String k = e.getKey();
                    if (!sectionOf(k).equals(sec)) continue;
                    String comment = COMMENTS.get(k);
                    String family = k.replaceAll("\\d+", "N");
                    if (comment == null && families.add(family)) comment = COMMENTS.get(family);
                    if (comment != null) {
                        for (String l : comment.split("\n")) w.write("# " + l + "\n");
                    }
                    // When the file did not exist yet, VALUES is empty, so every line gets its
                    // default.
                    String val = valueOr(k, e.getValue());   // 用户值优先, 没有用默认

                    // Values are written as stored. Because parse reads them line by line and
                    // trims them, they contain no line breaks.
                    w.write(nameOf(k) + "=" + val + "\n");
                }
                // 该段的非标准用户键: 原样保留
                for (Map.Entry<String, String> e : VALUES.entrySet()) {
                    // This second pass keeps keys the user added that DEFAULTS lacks, such as
                    // extra cystloot or bossbar.entities lines, in the order they were read.
                    String k = e.getKey();
                    // Skipped here because the first pass already wrote them.
                    if (DEFAULTS.containsKey(k)) continue;
                    if (REMOVED_KEYS.contains(k)) continue;
                    if (!sectionOf(k).equals(sec)) continue;
                    w.write(nameOf(k) + "=" + e.getValue() + "\n");
                }
                w.write("\n");
            }
            w.flush();
        } finally {
            w.close();
        }
        // 替换旧文件(不留备份)
        if (configFile.exists()) {
            // If the delete fails, the rename below may also fail; its exception reaches load,
            // which then applies defaults.
            if (!configFile.delete()) {
                DraleRiaTransformer.log("  ! 旧配置文件删不掉，直接覆盖: " + configFile.getAbsolutePath());
            }
        }
        // File.renameTo reports failure by returning false rather than by throwing, so the result
        // is turned into an exception here.
        if (!tmp.renameTo(configFile)) {
            throw new IllegalStateException("配置写入失败: " + tmp.getAbsolutePath());
        }
    }

    // 取用户值: VALUES 里有就用, 没有就用 fallback
    private static String valueOr(String key, String fallback) {
        // Used by writeConfig so that values read from the file win over defaults.
        String v = VALUES.get(key);
        return v != null ? v : fallback;
    }

    // 配置缺 DEFAULTS 里的 key 或留着废弃键时需要 upgrade
    private static boolean hasMissingDefaults() {
        // parse drops removed keys instead of storing them, so this flag is how their presence
        // reaches this check.
        if (legacyKeysSeen) return true;    // 读到了废弃键, 需要重写(清理)
        for (String k : REMOVED_KEYS) {
            if (VALUES.containsKey(k)) return true;
        }
        // Any DEFAULTS key missing from VALUES triggers a rewrite, for example a file that lacks
        // bossbar.showRange.
        for (String k : DEFAULTS.keySet()) {
            if (!VALUES.containsKey(k)) return true;
        }
        return false;
    }

    // 用默认值补齐缺失的键(保留原有用户值), 再按标准布局重写
    private static void upgrade() throws Exception {
        // Only absent keys are filled. An existing value, even an invalid one, is kept, and
        // apply's fallbacks and clamps handle it.
        for (Map.Entry<String, String> e : DEFAULTS.entrySet()) {
            if (!VALUES.containsKey(e.getKey())) {
                VALUES.put(e.getKey(), e.getValue());
            }
        }
        writeConfig(true);
    }

    /**
     * Reads the file as UTF-8 into VALUES and tracks the current [section], so each name=value
     * line becomes section.name. Lines that are blank, start with '#', or lack a key before '='
     * are ignored, and a later duplicate key overwrites an earlier one.
     */
    private static void parse() throws Exception {
        // Clearing makes a repeated load start from an empty map instead of merging with the
        // previous file.
        VALUES.clear();
        legacyKeysSeen = false;
        BufferedReader br = new BufferedReader(
            new InputStreamReader(new FileInputStream(configFile), StandardCharsets.UTF_8)
        );
        try {
            String line;
            String currentSection = "";
            boolean firstLine = true;
            while ((line = br.readLine()) != null) {
                // 去掉第一行开头的 UTF-8 BOM
                if (firstLine) {
                    firstLine = false;
                    // A BOM left on the first line would otherwise become part of the first
                    // section name or key.
                    if (!line.isEmpty() && line.charAt(0) == '\ufeff') line = line.substring(1);
                }
                line = line.trim();
                // Only whole-line comments are recognized; a '#' after a value stays in the value.
                if (line.isEmpty() || line.charAt(0) == '#') continue;
                if (line.charAt(0) == '[' && line.endsWith("]")) {
                    // A header such as "[bossbar.entities]" yields the section "bossbar.entities",
                    // matching what sectionOf returns.
                    currentSection = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                int eq = line.indexOf('=');
                // eq < 0 means there is no '=', and eq == 0 means an empty key; both lines are
                // skipped. Only the first '=' splits, so "a=b=c" stores "b=c" under a.
                if (eq <= 0) continue;
                String k = line.substring(0, eq).trim();
                String v = line.substring(eq + 1).trim();
                // Keys before any header use the name alone, so "x=1" at the top becomes key "x",
                // whose section "" writeConfig does not write.
                String fullKey = currentSection.isEmpty() ? k : (currentSection + "." + k);
                // A removed key is logged and not stored, and the flag forces the rewrite that
                // leaves it out of the file.
                if (REMOVED_KEYS.contains(fullKey)) {
                    legacyKeysSeen = true;
                    DraleRiaTransformer.log("  ! 配置里的废弃键已忽略: " + fullKey);
                    continue;
                }
                if (!currentSection.isEmpty()) k = currentSection + "." + k;
                // Every value goes through repairMojibake before it is stored, so apply and
                // customValue see the repaired text.
                VALUES.put(k, repairMojibake(v));
            }
        } finally {
            br.close();
        }
    }

    /**
     * Copies VALUES into the public fields. Booleans go through bool with DEFAULTS as the
     * fallback; numbers go through intVal or dbl with explicit fallbacks and are then clamped. The
     * cystloot and bossbar maps are cleared and rebuilt from matching keys.
     */
    private static void apply() {
        // bool treats anything other than case-insensitive "true" as false, so "yes" or "1" turns
        // a flag off.
        enableMusicFix = bool("fixes.enableMusicFix");
        blockAllSrpMusic = bool("fixes.blockAllSrpMusic");
        evolutionIgnoreDifficulty    = bool("fixes.ignoreDifficultyEvolution");
        meteorFloatingDecorFix       = bool("fixes.enableMeteorDecorFix");
        meteorStuckFix               = bool("fixes.enableMeteorStuckFix");
        dragonAirCapFix              = bool("fixes.enableDragonAirCapFix");
        scalingHeartBlinkFix         = bool("fixes.fixScalingHealthHeartBlink");
        tombBaubleLayout             = bool("fixes.tombBaubleLayout");
        vanillaMusicDedupe           = bool("fixes.vanillaMusicDedupe");
        vanillaMusicDedupeSeconds    = intVal("fixes.vanillaMusicDedupeSeconds", 90);
        srpHudRight                  = intVal("hud.srpStatus.right", 4);
        srpHudY                      = intVal("hud.srpStatus.y", 4);
        meteorDecorDebug             = bool("fixes.meteorDecorDebug");

        // [dislo]
        disloCustomMessages     = bool("dislo.enableCustomMessages");
        disloFixFourStat        = bool("dislo.fixFourStat");
        // Example: "1.8" stays 1.8, "2.5" becomes 2.0, and "x" becomes 1.5.
        disloFourStatMultiplier = clampD(dbl("dislo.fourStatMultiplier", 1.5D), 0.1D, 2.0D);
        // 每阶段独立倍率
        disloFourStatPhases[0]  = clampD(dbl("dislo.fourStatPhase1", 1.5D), 0.1D, 2.0D);
        // disloFourStatPhases[i] holds phase i+1, so index 0 comes from dislo.fourStatPhase1.
        disloFourStatPhases[1]  = clampD(dbl("dislo.fourStatPhase2", 1.5D), 0.1D, 2.0D);
        disloFourStatPhases[2]  = clampD(dbl("dislo.fourStatPhase3", 1.5D), 0.1D, 2.0D);
        disloFourStatPhases[3]  = clampD(dbl("dislo.fourStatPhase4", 1.5D), 0.1D, 2.0D);
        disloFourStatPhases[4]  = clampD(dbl("dislo.fourStatPhase5", 1.5D), 0.1D, 2.0D);
        disloFourStatPhases[5]  = clampD(dbl("dislo.fourStatPhase6", 1.5D), 0.1D, 2.0D);
        disloFourStatPhases[6]  = clampD(dbl("dislo.fourStatPhase7", 1.5D), 0.1D, 2.0D);
        disloFourStatPhases[7]  = clampD(dbl("dislo.fourStatPhase8", 1.5D), 0.1D, 2.0D);
        disloFourStatPhases[8]  = clampD(dbl("dislo.fourStatPhase9", 1.5D), 0.1D, 2.0D);
        disloFourStatPhases[9]  = clampD(dbl("dislo.fourStatPhase10", 1.5D), 0.1D, 2.0D);
        disloFixTwentyOne       = bool("dislo.fixTwentyOne");
        disloTwentyOneReduction = clampD(dbl("dislo.twentyOneReduction", 80D), 0D, 100D);
        disloFixTwentyRevive    = bool("dislo.fixTwentyRevive");
        disloTwentyReviveChance = clampD(dbl("dislo.twentyReviveChance", 20D), 0D, 100D);
        disloDebug              = bool("dislo.debug");
        // dislo.rewrite21/reduction21 and dislo.fixTwentyOne/twentyOneReduction are separate keys
        // that feed separate fields, and each pair is read and clamped on its own.
        dislo21Rewrite        = bool("dislo.rewrite21");
        dislo21Reduction      = clampD(dbl("dislo.reduction21", 80D), 0D, 100D);
        dislo20Rewrite        = bool("dislo.rewrite20");
        dislo20ReviveChance   = clampD(dbl("dislo.reviveChance20", 20D), 0D, 100D);
        // Each row prefers the dislo.msg.<i> values in VALUES; a decoded Base64 row is used only
        // for a key that VALUES lacks.
        for (int i = 0; i < disloTexts.length; i++) {
            // 配置里有 dislo.msg.N.start/end 就用配置值, 否则用 base64 解码的默认
            String defStart = decodeB64(DISLO_DEFAULT_B64[i][0]);
            String defEnd   = decodeB64(DISLO_DEFAULT_B64[i][1]);
            // str does not check for an empty value, so "dislo.msg.3.start=" yields an empty text
            // rather than the default.
            disloTexts[i][0] = str("dislo.msg." + i + ".start", defStart);
            disloTexts[i][1] = str("dislo.msg." + i + ".end",   defEnd);
        }

        enableDisloMessages    = bool("fixes.enableDisloMessages");
        enableCompassFix       = bool("fixes.enableCompassFix");
        enableDisloCrashFix    = bool("fixes.enableDisloCrashFix");
        enableWebballFix       = bool("fixes.enableWebballFix");
        enableColonyUnlock     = bool("fixes.enableColonyUnlock");
        enableTombBaubles      = bool("fixes.enableTombBaubles");
        disableColonyDevolve   = bool("fixes.disableColonyDevolve");
        rcDeterministicSeed    = bool("fixes.rcDeterministicSeed");
        srpStatusNetwork       = bool("fixes.srpStatusNetwork");
        disableGrabDarkScreen  = bool("fixes.disableGrabDarkScreen");
        primitiveEvolveFix     = bool("fixes.primitiveEvolveFix");
        compassAnyDimension    = bool("fixes.compassAnyDimension");

        // [cystloot]
        cystLootEnabled       = bool("cystloot.enable");
        // The mode text is taken as is; the literal "replace" applies only when the key is absent
        // from VALUES.
        cystLootMode          = str("cystloot.mode", "replace");
        // For example, rolls=100 becomes 32 and rolls=abc becomes 1.
        cystLootRolls         = clamp(intVal("cystloot.rolls", 1), 1, 32);
        cystLootSlotChance    = clampD(dbl("cystloot.slotChance", 50D), 0D, 100D);
        cystLootAllowForeign  = bool("cystloot.allowForeignItems");
        // Cleared before refilling so that rows from a previous load do not remain.
        cystLootByVariant.clear();
        // matches() requires the whole key to fit, so cystloot.rare.1 qualifies while
        // cystloot.rare.x and cystloot.rare.1.extra do not.
        Pattern cystKeyPat = Pattern.compile("cystloot\\.(entry|common|uncommon|rare)\\.\\d+");
        for (Map.Entry<String, String> e : VALUES.entrySet()) {
            String k = e.getKey();
            if (!cystKeyPat.matcher(k).matches()) continue;
            // Takes the text between "cystloot." and the last dot: "cystloot.uncommon.10" gives
            // "uncommon".
            String variantKey = k.substring("cystloot.".length(), k.lastIndexOf('.'));
            // Shared rows are stored under "", the key that cystLootEntriesFor falls back to.
            if ("entry".equals(variantKey)) variantKey = "";
            String[] parts = e.getValue().split(",");
            // A row with fewer than four comma-separated parts is skipped silently; parts beyond
            // the fourth are ignored.
            if (parts.length < 4) continue;
            try {
                String itemId = parts[0].trim();
                // A non-numeric min, max or percent throws, and the catch below skips the whole
                // row.
                int min = Integer.parseInt(parts[1].trim());
                int max = Integer.parseInt(parts[2].trim());
                double prob = Double.parseDouble(parts[3].trim());
                if (itemId.isEmpty()) continue;
                // Reversed bounds are not exchanged: "x,5,2,50" becomes min 5, max 5. Both are
                // then raised to at least 1, so "x,0,0,50" is stored as 1,1.
                if (max < min) max = min;
                // A list is created on the first valid row of each variant, so a variant whose
                // rows were all skipped has no list.
                List<Object[]> list = cystLootByVariant.get(variantKey);
                if (list == null) { list = new ArrayList<Object[]>(); cystLootByVariant.put(variantKey, list); }
                // The percent is stored unclamped as a Double.
                list.add(new Object[] {itemId, Integer.valueOf(Math.max(1, min)),
                    Integer.valueOf(Math.max(1, max)), Double.valueOf(prob)});
            } catch (Throwable ignored) {}
        }
        bossBarEnabled        = bool("bossbar.enable");
        // Example: top=-5 becomes 0, and top=500 becomes 240.
        bossBarTop            = clamp(intVal("bossbar.top", 12), 0, 240);
        bossBarWidth          = clamp(intVal("bossbar.width", 182), 16, 512);
        bossBarHeight         = clamp(intVal("bossbar.height", 5), 2, 64);
        bossBarMaxBars        = clamp(intVal("bossbar.maxBars", 4), 1, 16);
        bossBarSpacing        = clamp(intVal("bossbar.spacing", 4), 0, 64);
        bossBarDebug          = bool("bossbar.debug");
        bossBarAvoidVanilla   = bool("bossbar.avoidVanilla");
        bossBarVanillaStep    = clamp(intVal("bossbar.vanillaStep", 19), 0, 64);
        bossBarColorText      = str("bossbar.colorText", "#FFFFFFFF");
        // bossbar.entities.<实体ID> = 空条贴图,满条贴图
        barTextures.clear();
        // Any key under this prefix counts, including ones the user added beyond DEFAULTS.
        String prefix = "bossbar.entities.";
        for (Map.Entry<String, String> e : VALUES.entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            // The entity id is whatever follows the prefix: "bossbar.entities.a:b" gives "a:b".
            String eid = e.getKey().substring(prefix.length()).trim();
            if (eid.isEmpty()) continue;
            // Only the first two comma-separated parts are used; a value with a single part or an
            // empty part is skipped.
            String[] tp = e.getValue().split(",");
            if (tp.length < 2) continue;
            String empty = tp[0].trim();
            String full = tp[1].trim();
            if (empty.isEmpty() || full.isEmpty()) continue;
            // A later key with the same trimmed id replaces the earlier one.
            barTextures.put(eid, new String[] { empty, full });
        }
        try {
            // Not clamped, so a negative or very large range is kept as given.
            bossBarShowRange  = Double.parseDouble(str("bossbar.showRange", "64"));
        } catch (Throwable t) { bossBarShowRange = 64D; }
    }

    // 值里出现疑似乱码字符时, 取其 GBK 字节按 UTF-8 重新解码, 解出中文才采用
    private static String repairMojibake(String s) {
        // Null or empty input is returned as is.
        if (s == null || s.isEmpty()) return s;
        boolean hasSuspect = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only values containing a character in 0x80..0xFF or one of the four listed code
            // points go on to re-decoding. Plain ASCII and text made only of other characters
            // return unchanged.
            if ((c >= 0x80 && c <= 0xFF) || c == 0x0192 || c == 0x02C6
                || c == 0x2039 || c == 0x0160) {
                hasSuspect = true;
                break;
            }
        }
        if (!hasSuspect) return s;
        try {
            // Encodes back to GBK to get the bytes that a GBK reading would have produced. If the
            // runtime lacks the GBK charset, the exception is caught and the input is returned.
            byte[] raw = s.getBytes("GBK");
            String utf = new String(raw, StandardCharsets.UTF_8);
            // U+FFFD in the result means the bytes were not valid UTF-8, so the original is kept.
            if (utf.indexOf(0xFFFD) >= 0) return s;
            // 必须含 CJK 才接受, 避免误转
            for (int i = 0; i < utf.length(); i++) {
                // The re-decoded text is accepted at its first character in 0x4E00..0x9FFF. A
                // result with no such character is rejected.
                char c = utf.charAt(i);
                if (c >= 0x4E00 && c <= 0x9FFF) return utf;
            }
        } catch (Throwable ignored) {}
        // Reached on every rejected or failed conversion.
        return s;
    }

    // 扰动自定义文字入口: 返回配置里的值; null 表示用内置
    public static String customValue(String key) {
        // Returns null both when custom messages are off and when the key is not in VALUES, so
        // callers cannot tell the two cases apart from the result.
        if (!disloCustomMessages) return null;
        return VALUES.get(key);
    }

    /** 读字段: 用户有值用用户, 没有 fallback. */
    private static String str(String key, String fallback) {
        // Same lookup as valueOr; an empty string in the file counts as a value.
        String v = VALUES.get(key);
        return v != null ? v : fallback;
    }

    private static boolean bool(String key) {
        // For a key missing from both VALUES and DEFAULTS, str returns null, and
        // parseBoolean(null) gives false.
        String def = DEFAULTS.get(key);
        return Boolean.parseBoolean(str(key, def));
    }

    /**
     * When the key is absent, the fallback is formatted and parsed back. Text like "4.0" or ""
     * throws and also yields the fallback.
     */
    private static int intVal(String key, int fallback) {
        try { return Integer.parseInt(str(key, Integer.toString(fallback))); }
        catch (Throwable t) { return fallback; }
    }

    /**
     * Unlike intVal, this trims before parsing. Text like "abc" or "" returns the fallback, and
     * "NaN" parses to NaN.
     */
    private static double dbl(String key, double fallback) {
        try {
            String v = VALUES.get(key);
            return v == null ? fallback : Double.parseDouble(v.trim());
        } catch (Throwable t) { return fallback; }
    }

    /**
     * Assumes lo <= hi. NaN passes through unchanged because both comparisons are false.
     */
    private static double clampD(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
    /**
     * Assumes lo <= hi; for example, clamp(0, 1, 32) gives 1.
     */
    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    // 解析 #AARRGGBB / #RRGGBB / 0xAARRGGBB / 0xRRGGBB → int, 不超过 6 位时补 alpha FF
    // 空或无效时返回 fallback
    public static int parseColor(String text, int fallback) {
        // Null, blank or non-hex text returns the fallback.
        if (text == null) return fallback;
        String t = text.trim();
        if (t.isEmpty()) return fallback;
        // Only one prefix is removed, so "#0x..." fails to parse and returns the fallback.
        if (t.startsWith("#")) t = t.substring(1);
        else if (t.startsWith("0x") || t.startsWith("0X")) t = t.substring(2);
        try {
            // Parsing as a long lets eight-digit values above 7FFFFFFF, such as FFFFFFFF, succeed.
            // More than 16 digits overflow and return the fallback.
            long v = Long.parseLong(t, 16);
            // Six or fewer digits get full alpha: "#FF0000" gives 0xFFFF0000. "#F00" also counts
            // as short and gives 0xFF000F00, with no shorthand expansion.
            if (t.length() <= 6) v |= 0xFF000000L;
            // The cast keeps the low 32 bits, so "#FFFFFFFF" gives -1 and any digits beyond the
            // last eight are discarded.
            return (int) v;
        } catch (Throwable ignored) {}
        return fallback;
    }

    // 配置的注册实体 ID 列表(诊断用)
    public static List<String> configuredEntityIds() {
        // Returns a new list of the ids in insertion order, so later changes to barTextures do not
        // alter it.
        return new ArrayList<String>(barTextures.keySet());
    }
}
