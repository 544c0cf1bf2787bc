/*
 * Supplies the start and end chat text for each numbered disturbance, keeping one default pair per
 * index and letting a config value replace either line. text builds a config key from the index
 * and the start flag and prefers a non-empty configured value. Otherwise it picks from the default
 * table. count reports how many pairs exist, so callers can bound the indices they pass.
 */
package draleria;

/**
 * 扰动编号 0-25 的 [开始 / 结束] 默认文案。每条都可通过配置项
 * {@code dislo.msg.<编号>.start} / {@code dislo.msg.<编号>.end} 覆盖。
 *
 * <p>文案含 {@code §} 颜色码。</p>
 */
public final class DisloMessages {

    /**
     * Row number equals the disturbance number; column 0 is the start line and column 1 the end
     * line. There are 26 rows, so valid indices are 0 to 25.
     */
    private static final String[][] DEFAULTS = {
            {"§c扰动编号0：寄群的空气传播变得更加强烈，你能够听见来自寄巢的呼唤。",
             "§e扰动编号0：寄群的空气传播效果恢复了正常。"},
            {"§c扰动编号1：寄群开始迫不及待将更强大的血肉注入寄群的新生儿中。",
             "§e扰动编号1：寄群不再揠苗助长。"},
            {"§c扰动编号2：寄群中那些躁动不安的家伙开始游荡，来为同胞收尸。",
             "§e扰动编号2：寄群停止了它们的悼亡。"},
            {"§c扰动编号3：寄群开始了它们的暗杀行动。",
             "§e扰动编号3：寄群的暗杀行动结束了。"},
            {"§c扰动编号4：寄群愤怒了，变得更加强壮。",
             "§e扰动编号4：寄群的愤怒消退了。"},
            {"§c扰动编号5：寄群战至最后一刻，自刎归天！",
             "§e扰动编号5：寄群不再自刎归天。"},
            {"§c扰动编号6：寄群的酸液变得更易溶解护甲。",
             "§e扰动编号6：寄群的酸液已经恢复正常。"},
            {"§c扰动编号7：寄群开始吞噬死去同胞们的血肉用以回复自身。",
             "§e扰动编号7：寄群不再吞噬死去同胞们的血肉。"},
            {"§c扰动编号8：寄群启动了后备隐藏能源。",
             "§e扰动编号8：寄群的后备隐藏能源消耗殆尽。"},
            {"§c扰动编号9：看着寄群死亡时爆出狰狞的血肉，你感到有些想吐。",
             "§e扰编号9：屏息凝神之后，你不再反胃。"},
            {"§c扰动编号10：寄群派出了一批护卫为新生的血肉保驾护航。",
             "§e扰动编号10：寄群新生儿的护卫们撤退了。"},
            {"§c扰动编号11：寄群变得百毒不侵，不再被负面状态影响。",
             "§e扰动编号11：寄群百毒不侵的效果消退了。"},
            {"§c扰动编号12：你失去了理智，开始不由自主地攻击自己。",
             "§e扰动编号12：你的理智恢复了，不再自残。"},
            {"§c扰动编号13：你开始不停呕吐。",
             "§e扰动编号13：你不再呕吐。"},
            {"§c扰动编号14：寄群开始动用下一阶段的兵力，目的是将你彻底消灭",
             "§e扰动编号14：寄群不再超前调用下一阶段的兵力。"},
            {"§c扰动编号15：寄群变得悄无声息，不再大声咆哮。",
             "§e扰动编号15：寄群的咆哮声恢复了正常。"},
            {"§c扰动编号16：寄群开始隐藏自己的脚步声。",
             "§e扰动编号16：寄群重新学会了好好走路。"},
            {"§c扰动编号17：寄群练习了击破盾牌，污染食物的技巧。",
             "§e扰动编号17：寄群不再击破盾牌，污染食物。"},
            {"§c扰动编号18：寄群变得吝啬，不再产生掉落物。",
             "§e扰动编号18：寄群重新开始产生掉落物。"},
            {"§c扰动编号19：寄群开始用生电量产人性，自动增长击杀数。",
             "§e扰动编号19：寄群的击杀数不再自动增长。"},
            {"§c扰动编号20：寄群的残骸，头颅，血肉都将迅速复活。",
             "§e扰动编号20：寄群的残骸，头颅，血肉不再迅速复活。"},
            {"§c扰动编号21：寄群获得了永生不灭的身躯，火焰现在是唯一能彻底杀死它们的方法。",
             "§e扰动编号21：熊熊烈火下，寄群不再永生。"},
            {"§c扰动编号22：寄群的尸液干扰了你的武器，降低你对它们同族的攻击力。",
             "§e扰动编号22：寄群的尸液不再干扰你的武器。"},
            {"§c扰动编号23：寄群开始加速建设聚生地。",
             "§e扰动编号23：寄群不再加速建设聚生地。"},
            {"§c扰动编号24：寄群开始加速扩张节点。",
             "§e扰动编号24：寄群不再加速扩张节点。"},
            {"§c扰动编号25：寄群藏匿于方块之中。",
             "§e扰动编号25：寄群不再藏匿于方块之中。"}
    };

    private DisloMessages() {
    }

    /**
     * 取第 index 号扰动的开始（start 为 0）/结束（start 非 0）文案，可被配置覆盖；
     * index 越界时返回空串。
     */
    public static String text(int index, int start) {
        // An out-of-range index yields an empty string instead of an array exception.
        if (index < 0 || index >= DEFAULTS.length) {
            return "";
        }
        // Example: index 7 with start 0 gives "dislo.msg.7.start", while any nonzero start, such
        // as 1 or -1, gives "dislo.msg.7.end".
        String key = "dislo.msg." + index + (start == 0 ? ".start" : ".end");
        String custom = DraleRiaConfig.customValue(key);
        // An empty configured value counts as unset and falls through to the default.
        if (custom != null && custom.length() > 0) {
            return custom;
        }
        String[] pair = DEFAULTS[index];
        // Uses the same start test as the key, so the default always matches the override it
        // stands in for.
        return pair[start == 0 ? 0 : 1];
    }

    /**
     * Returns 26, one more than the highest valid index.
     */
    public static int count() {
        return DEFAULTS.length;
    }
}
