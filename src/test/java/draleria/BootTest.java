/*
 * Each test boots the mod through Host.run in a fresh loader and game folder, then compares the
 * string returned by a static scenario method with an expected value, along with the captured
 * Host.log. The scenario methods read DraleRiaConfig or the handlers registered in preInit. Each
 * run loads the classes anew, so config values pass between runs only through the files in the
 * game folder.
 */
package draleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import example.GameLauncher;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.util.SoundCategory;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/** Coremod start, the config file, preInit. */
public class BootTest {

    /**
     * The five values are joined in this fixed order with single spaces, and the expected strings
     * below depend on that order.
     */
    public static String flags() {
        return DraleRiaConfig.srpStatusNetwork + " " + DraleRiaConfig.disableGrabDarkScreen + " "
                + DraleRiaConfig.primitiveEvolveFix + " " + DraleRiaConfig.compassAnyDimension + " "
                + DraleRiaConfig.vanillaMusicDedupeSeconds;
    }

    @Test
    public void firstStartWritesCommentedDefaultsAndEditsAreRead() throws Exception {
        // A null config writes no file, so boot has to create one; its defaults read back as true
        // true true true 90.
        File dir = Host.game(null);
        assertEquals("true true true true 90", Host.run(dir, true, GameLauncher.ALL_MODS, BootTest.class, "flags"));
        String cfg = Host.read(Host.cfgFile(dir));
        // Besides the keys and section headers, the new file must hold the commented Chinese
        // explanation and the built-in kirin bar textures.
        for (String s : new String[] {"[fixes]", "[hud]", "[bossbar]", "[bossbar.entities]", "[cystloot]", "[dislo]",
                "srpStatusNetwork=true", "disableGrabDarkScreen=true", "primitiveEvolveFix=true",
                "compassAnyDimension=true", "# 联机时广播 SRP", "srparasites:kirin=kirinempty.png,kirinfull.png"}) {
            assertTrue(s, cfg.contains(s));
        }
        assertTrue(Host.log.contains("config loaded from " + Host.cfgFile(dir).getAbsolutePath()));

        // The edits match the exact key=value text the mod wrote. If that form changed, replace
        // would change nothing and the second run would still read the defaults.
        cfg = cfg.replace("srpStatusNetwork=true", "srpStatusNetwork=false")
                .replace("compassAnyDimension=true", "compassAnyDimension=false")
                .replace("vanillaMusicDedupeSeconds=90", "vanillaMusicDedupeSeconds=30");
        Files.write(Host.cfgFile(dir).toPath(), cfg.getBytes(StandardCharsets.UTF_8));
        // The second boot reads the edited file rather than overwriting it, so two flags turn
        // false and the dedupe window becomes 30.
        assertEquals("false true true false 30", Host.run(dir, true, GameLauncher.ALL_MODS, BootTest.class, "flags"));
    }

    public static String kept() {
        return DraleRiaConfig.bossBarWidth + " " + DraleRiaConfig.cystLootRolls + " " + DraleRiaConfig.bossBarTop + " "
                + DraleRiaConfig.bossBarShowRange + " " + DraleRiaConfig.enableMusicFix + " "
                + DraleRiaConfig.disloTexts[0][0] + " " + DraleRiaConfig.disloFourStatMultiplier;
    }

    @Test
    public void fileIsUpgradedKeepingUserValuesClampedAndRepaired() throws Exception {
        // In this older file, width 9999 is read as 512, rolls 0 as 1, the unreadable top as 12
        // and fourStatMultiplier x as 1.5. showRange -3 and enableMusicFix=false pass through
        // unchanged.
        File dir = Host.game("[fixes]\nenableMusicFix=false\nfixImmortalParasites=true\n"
                + "[bossbar]\nwidth=9999\ntop=abc\nshowRange=-3\n"
                + "[cystloot]\nrolls=0\n"
                + "[dislo]\nmsg.0.start=鎵板é\nfourStatMultiplier=x\n");
        assertEquals("512 1 12 -3.0 false 扰娦 1.5",
                Host.run(dir, true, GameLauncher.ALL_MODS, BootTest.class, "kept"));
        // The rewritten file keeps the user's raw text, such as width=9999 and rolls=0. It drops
        // the obsolete key with a log line and adds missing keys with their defaults.
        String cfg = Host.read(Host.cfgFile(dir));
        assertTrue(Host.log.contains("废弃键已忽略: fixes.fixImmortalParasites"));
        assertFalse(cfg.contains("fixImmortalParasites"));
        assertTrue(cfg.contains("enableMusicFix=false") && cfg.contains("width=9999") && cfg.contains("rolls=0"));
        assertTrue(cfg.contains("blockAllSrpMusic=false") && cfg.contains("srpStatusNetwork=true"));
    }

    /**
     * Lists the loot rows of common, rare and the empty variant as id/min/max/weight, then each
     * bar texture line as id=textures.
     */
    public static String rows() {
        StringBuilder sb = new StringBuilder();
        for (String v : new String[] {"common", "rare", ""}) {
            sb.append(v).append(':');
            for (Object[] r : DraleRiaConfig.cystLootEntriesFor(v)) {
                sb.append(r[0]).append('/').append(r[1]).append('/').append(r[2]).append('/').append(r[3]).append(' ');
            }
        }
        for (String id : DraleRiaConfig.barTextures.keySet()) {
            sb.append('|').append(id).append('=').append(String.join(",", DraleRiaConfig.barTextures.get(id)));
        }
        return sb.toString();
    }

    @Test
    public void lootRowsAndBarLinesParseAsDocumented() throws Exception {
        // Traced through the rows: common.1 has max 2 below min 5, so it becomes 5/5; common.4 has
        // counts of 0, which become 1. common.2 has only three fields and common.3 a non-numeric
        // weight, so both are dropped, and rare.x, with its non-numeric index, is ignored. Zombie
        // and pig lack two non-empty textures, so their bar lines are dropped.
        String cfg = "[cystloot]\ncommon.1=a:x,5,2,50\ncommon.2=a:y,1,3\ncommon.3=a:z,0,0,abc\ncommon.4=a:w,0,0,7.5\n"
                + "rare.x=a:r,1,1,1\nentry.1=a:e,2,4,30\n"
                + "[bossbar.entities]\nminecraft:wither=w0.png,w1.png\nminecraft:zombie=only.png\nminecraft:pig=,p.png\n";
        String out = (String) Host.run(Host.game(cfg), true, GameLauncher.ALL_MODS, BootTest.class, "rows");
        assertTrue(out, out.startsWith("common:a:x/5/5/50.0 a:w/1/1/7.5 "));
        // rare has default rows; the shared entry rows serve as fallback under ""
        assertTrue(out, out.contains(":a:e/2/4/30.0 "));
        assertFalse(out, out.contains("a:r") || out.contains("a:y") || out.contains("a:z"));
        assertTrue(out, out.contains("|minecraft:wither=w0.png,w1.png"));
        // The built-in kirin line stays even when the file has its own [bossbar.entities] section.
        assertTrue(out, out.contains("|srparasites:kirin=kirinempty.png,kirinfull.png"));
        assertFalse(out, out.contains("zombie") || out.contains("pig"));
    }

    public static String preInit() {
        // Two identical music events are posted; a null result sound on the second means the
        // dedupe guard silenced the repeat.
        PlaySoundEvent first = new PlaySoundEvent(new PositionedSoundRecord("minecraft:music.game", SoundCategory.MUSIC));
        PlaySoundEvent second = new PlaySoundEvent(new PositionedSoundRecord("minecraft:music.game", SoundCategory.MUSIC));
        MinecraftForge.EVENT_BUS.post(first);
        MinecraftForge.EVENT_BUS.post(second);
        return DraleRiaConfig.enableTombBaubles + " " + SrpNet.ready() + " " + (second.getResultSound() == null);
    }

    @Test
    public void preInitDetectsModsAndRegistersBySide() throws Exception {
        assertEquals("true true true", Host.run(Host.game(null), true, GameLauncher.ALL_MODS, BootTest.class, "preInit"));
        assertTrue(Host.log.contains("SRParasites 1.10.9 ✓"));

        // No SimpleTomb, another SRParasites, network off, dedicated server.
        File dir = Host.game("[fixes]\nsrpStatusNetwork=false\n");
        // A dedicated server with SRParasites 1.10.8, no SimpleTomb and the network off gives
        // false for all three values, and the log shows no setup of the network or the music
        // guard.
        assertEquals("false false false", Host.run(dir, false, "srparasites@1.10.8,baubles", BootTest.class, "preInit"));
        assertTrue(Host.log.contains("SimpleTomb 未安装 -> 自动关闭 enableTombBaubles"));
        assertTrue(Host.log.contains("SRParasites 版本是 1.10.8"));
        assertTrue(Host.log.contains("潘马斯(harvestcraft)未安装"));
        assertFalse(Host.log.contains("SrpNet") || Host.log.contains("music dedupe guard"));
    }
}
