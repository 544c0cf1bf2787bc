/*
 * Drives the client renderer of the booted game. Scenarios either place SRParasites mobs around
 * the player with near or fill save data on the server. They then render a frame and return
 * GL11.drawn joined by newlines, so tests compare exact text and quad positions. Boss bars, the
 * status panel, its sync from a remote server and the grab-probe log are each checked under
 * different config sections.
 */
package draleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

import com.dhanantry.scapeandrunparasites.entity.monster.ancient.EntityDraconite;
import com.dhanantry.scapeandrunparasites.entity.monster.ancient.EntityKirin;
import com.dhanantry.scapeandrunparasites.entity.monster.deterrent.EntitySeizer;
import com.dhanantry.scapeandrunparasites.entity.monster.pure.EntityBano;
import com.dhanantry.scapeandrunparasites.world.SRPSaveData;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;
import org.lwjgl.opengl.GL11;

/** The client HUD, the status sync and the grab probe. */
public class HudTest {

    static Minecraft mc() {
        return Minecraft.func_71410_x();
    }

    /**
     * Places the entity at height 64 and the given x and z in the client world. The player stands
     * near x 0, z 0, as the probe's dist=5.0 for a seizer at 3,4 shows.
     */
    static <T extends Entity> T near(T e, double x, double z) {
        e.setPosition(x, 64, z);
        mc().field_71441_e.spawnEntity(e);
        return e;
    }

    static String frame() {
        mc().renderFrame();
        return String.join("\n", GL11.drawn);
    }

    public static String bossBars() {
        // Places a kirin at distance 20 with health 10, a full kirin at 10, a draconite at 100 and
        // a bano at 30; the draconite is too far away to get a bar.
        near(new EntityKirin(mc().field_71441_e), 20, 0).health = 10F;
        near(new EntityKirin(mc().field_71441_e), 0, 10);
        near(new EntityDraconite(mc().field_71441_e), 100, 0);
        near(new EntityBano(mc().field_71441_e), 30, 0);
        String plain = frame();
        // Two vanilla boss bars are added before the second frame so the mod's bars have to move
        // below them.
        mc().field_71456_v.overlayBoss.bossInfos.put(UUID.randomUUID(), "Wither");
        mc().field_71456_v.overlayBoss.bossInfos.put(UUID.randomUUID(), "Ender Dragon");
        return plain + "\n--\n" + frame();
    }

    @Test
    public void bossBarsNearestFirstBelowVanillaBars() throws Exception {
        // Bars are 182 px wide at x 122, centred on the 427 px screen, and spaced 18 px apart from
        // y 12, with names 9 px above. The half-health kirin draws its full texture 91 px wide,
        // half of 182. Bano's textures are missing, so missingno is drawn and the missing file is
        // logged once across both frames.
        String[] frames = ((String) Host.run("[bossbar.entities]\nsrparasites:bano=gone.png,gone2.png\n"
                + "[hud]\nsrpStatus.y=200\n", HudTest.class, "bossBars")).split("\n--\n");
        // nearest kirin (full health) on top, then the one at half health; names centred on the bar
        assertTrue(frames[0], frames[0].endsWith("text \"Kirin\" at 198,3\n"
                + "text \"Kirin\" at 198,21\n"
                + "text \"Bano\" at 201,39\n"
                + "quad mirasitesrpfix:textures/gui/bars/kirinempty.png at 122,12 size 182x5\n"
                + "quad mirasitesrpfix:textures/gui/bars/kirinfull.png at 122,12 size 182x5\n"
                + "quad mirasitesrpfix:textures/gui/bars/kirinempty.png at 122,30 size 182x5\n"
                + "quad mirasitesrpfix:textures/gui/bars/kirinfull.png at 122,30 size 91x5\n"
                + "quad missingno at 122,48 size 182x5\n"
                + "quad missingno at 122,48 size 182x5"));
        assertFalse(frames[0].contains("Draconite"));
        // With two vanilla bars above, the first kirin name moves from y 3 to 41 and its bar from
        // 12 to 50: 38 px lower, 19 px per vanilla bar.
        assertTrue(frames[1], frames[1].contains("text \"Kirin\" at 198,41\n"));
        assertTrue(frames[1], frames[1].contains("quad mirasitesrpfix:textures/gui/bars/kirinfull.png at 122,50 size 182x5"));
        assertEquals(1, Host.log.split("找不到贴图: mirasitesrpfix:textures/gui/bars/gone.png").length - 1);
    }

    public static String statusPanel() {
        // The panel reads the integrated server's world 0, where phase 3 and two dislo events are
        // set.
        World server = mc().func_71401_C().func_71218_a(0);
        SRPSaveData data = SRPSaveData.get(server, 88);
        data.dimEPid.add(0);
        data.dimEPevolution.add(3);
        data.startDislo(0, 4, 1, 120, server);
        data.startDislo(0, 7, 2, 30, server);
        return frame();
    }

    @Test
    public void statusPanelShowsPhaseAndActiveEvents() throws Exception {
        String drawn = (String) Host.run("[hud]\nsrpStatus.right=10\nsrpStatus.y=20\n[bossbar]\nenable=false\n",
                HudTest.class, "statusPanel");
        // right-aligned: each line ends 10 + 2 px left of the 427 px wide screen
        assertEquals("text \"§bSRP §f维度 0 §7| 演化阶段 §e3\" at 313,20\n"
                + "text \"§7正在活动的扰动事件：\" at 355,30\n"
                + "text \"d4:120s,d7:30s\" at 331,40", drawn);
        // Offsets far off screen are pulled back: the widest line starts at x 2, and the three
        // lines sit at 208, 218 and 228, 10 px apart as in the first case.
        String kept = (String) Host.run("[hud]\nsrpStatus.right=9999\nsrpStatus.y=9999\n[bossbar]\nenable=false\n",
                HudTest.class, "statusPanel");
        assertTrue(kept, kept.startsWith("text \"§bSRP §f维度 0 §7| 演化阶段 §e3\" at 2,208\n"));
        assertTrue(kept, kept.endsWith(" at 20,228"));
    }

    public static String multiplayer() {
        // Clearing integratedServer makes the client treat the game as remote, so the panel
        // depends on the server sync; the 20 server ticks give that sync time to run.
        mc().integratedServer = null;
        World server = DisloTest.world(0);
        SRPSaveData data = SRPSaveData.get(server, 88);
        data.dimEPid.add(0);
        data.dimEPevolution.add(5);
        data.startDislo(0, 3, 1, 60, server);
        for (int i = 0; i < 20; i++) FMLCommonHandler.instance().getMinecraftServerInstance().tick();
        return frame();
    }

    public static String multiplayerNoSync() {
        mc().integratedServer = null;
        SRPSaveData data = SRPSaveData.get(DisloTest.world(0), 88);
        data.dimEPid.add(0);
        data.dimEPevolution.add(7);
        for (int i = 0; i < 20; i++) FMLCommonHandler.instance().getMinecraftServerInstance().tick();
        String waiting = frame();
        try {
            // The second frame is taken more than a second after the first.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return waiting + "\n--\n" + frame();
    }

    @Test
    public void statusSyncsFromServerInMultiplayer() throws Exception {
        String cfg = "[bossbar]\nenable=false\n";
        String synced = (String) Host.run(cfg, HudTest.class, "multiplayer");
        assertTrue(synced, synced.contains("演化阶段 §e5\"") && synced.contains("\"d3:60s\""));
        // network off: no sync while the server ticks, the phase is unknown until the snapshot request is answered
        String[] none = ((String) Host.run(cfg + "[fixes]\nsrpStatusNetwork=false\n", HudTest.class, "multiplayerNoSync"))
                .split("\n--\n");
        assertTrue(none[0], none[0].contains("演化阶段 §e?\"") && none[0].contains("\"§7等待服务器同步…\""));
        assertTrue(none[1], none[1].contains("演化阶段 §e7\"") && none[1].contains("\"§7(无)\""));
    }

    public static String grabProbe() {
        // Only the middle tick has a seizer within reach. The first tick runs before any seizer
        // exists, and the last runs after it is removed and replaced by one 20 blocks away.
        mc().runTick();
        EntitySeizer seizer = near(new EntitySeizer(mc().field_71441_e), 3, 4);
        mc().field_71439_g.activePotions.add(new PotionEffect(new Potion("minecraft:nausea")));
        mc().runTick();
        seizer.func_70106_y();
        mc().field_71441_e.field_72996_f.remove(seizer);
        near(new EntitySeizer(mc().field_71441_e), 20, 0);
        mc().runTick();
        return "";
    }

    @Test
    public void grabProbeLogsNearSeizersOnly() throws Exception {
        Host.run(null, HudTest.class, "grabProbe");
        // Splitting with limit -1 keeps a trailing empty part, so two parts mean exactly one probe
        // line was logged.
        String[] lines = Host.log.split("\\[RCProbe\\] grab-probe:", -1);
        assertEquals(2, lines.length);
        assertTrue(lines[1], lines[1].startsWith(" mob=EntitySeizer dist=5.0 riding=none potions=[minecraft:nausea] fog=0.0 "
                + "inWater=false onGround=true mobY=64.00 playerY=64.00 mobBB=1.80"));
    }
}
