/*
 * Runs each static scenario through Host.run, once with default config and once with a fix
 * switched off, and compares the string it returns, sometimes also searching Host.log. Scenarios
 * that need a world take it from DisloTest.world(0). The structure scenario compares plans built
 * from two fixed Random seeds with the plan built from the chunk's own seed. The other scenarios
 * read state the mod code leaves behind: the heart text drawn, the six yaw fields, or the static
 * VIP map.
 */
package draleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

import ivorius.reccomplex.world.gen.feature.WorldGenStructures;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.silentchaos512.scalinghealth.client.HeartDisplayHandler;
import noppes.npcs.api.wrapper.EntityWrapper;
import xzeroair.trinkets.vip.VIPHandler;

/** Recurrent Complex, ScalingHealth, CustomNPCs and the trinkets mod. */
public class OtherModsTest {

    /**
     * Plans chunk (3, -7) of the dimension 0 world twice, random structures with a and static
     * structures with b. It joins both results with a space so one string captures both.
     */
    static String plan(Random a, Random b) {
        World w = DisloTest.world(0);
        ChunkPos pos = new ChunkPos(3, -7);
        return WorldGenStructures.planStructuresInChunk(a, pos, w) + " "
                + WorldGenStructures.planStaticStructuresInChunk(b, pos, w);
    }

    /**
     * Rebuilds a per-chunk seed from the chunk coordinates 3 and -7, each times a long constant,
     * plus the world's func_72905_C value. The arithmetic wraps in long. With the fix on, the plan
     * must match the one this seed gives, whatever Random is passed in.
     */
    static Random chunkRandom() {
        return new Random(3 * 341873128712L - 7 * 132897987541L + DisloTest.world(0).func_72905_C());
    }

    /**
     * Three plans separated by " | ": two Randoms seeded 1, two seeded 2, then two seeded from the
     * chunk.
     */
    public static String rcPlans() {
        return plan(new Random(1), new Random(1)) + " | " + plan(new Random(2), new Random(2)) + " | "
                + plan(chunkRandom(), chunkRandom());
    }

    @Test
    public void rcPlansFromTheChunkSeed() throws Exception {
        String[] on = ((String) Host.run(null, OtherModsTest.class, "rcPlans")).split(" \\| ");
        String[] off = ((String) Host.run("[fixes]\nrcDeterministicSeed=false\n", OtherModsTest.class, "rcPlans")).split(" \\| ");
        // patched: the handed Random no longer matters, the plan is the one the chunk seed gives
        assertEquals(on[0], on[1]);
        // off[2] uses the chunk seed without the fix, so its match with on[0] pins the patched
        // plan to that seed.
        assertEquals(off[2], on[0]);
        // Without the fix seeds 1 and 2 give different plans, so the on[0]/on[1] check cannot pass
        // trivially.
        assertNotEquals(off[0], off[1]);
    }

    /**
     * Renders once at full health, then again after setting health to 14 and field_70172_ad to 10.
     * It reports what the second draw produced and the health the overlay tracked.
     */
    public static String hearts() {
        EntityPlayer player = new EntityPlayer(DisloTest.world(0));
        HeartDisplayHandler hud = new HeartDisplayHandler();
        hud.renderHearts(320, 240, player);
        player.health = 14F;
        player.field_70172_ad = 10;
        hud.renderHearts(320, 240, player);
        return hud.drawn + " last=" + hud.lastPlayerHealth;
    }

    @Test
    public void heartsStopBlinkingAndAreLogged() throws Exception {
        // At 320x240 the hearts sit at 69,201 in both runs; only the count shown and the blink
        // flag depend on the fix.
        assertEquals("hearts 14 at 69,201 last=14", Host.run(null, OtherModsTest.class, "hearts"));
        // The probe logs the first, undamaged render but not the render at 14 health.
        assertTrue(Host.log.contains("[HeartProbe] health=20.0 max=20.0 hurtResistant=0 absorption=0.0"));
        assertTrue(!Host.log.contains("[HeartProbe] health=14.0"));
        assertEquals("hearts 20 blink at 69,201 last=20",
                Host.run("[fixes]\nfixScalingHealthHeartBlink=false\n", OtherModsTest.class, "hearts"));
        assertTrue(!Host.log.contains("[HeartProbe]"));
    }

    public static String npcRotation() {
        EntityLivingBase npc = new EntityLivingBase(DisloTest.world(0));
        // setRotation(135) must reach all six yaw fields of the entity, not only field_70177_z.
        new EntityWrapper(npc).setRotation(135F);
        return npc.field_70177_z + " " + npc.field_70126_B + " " + npc.field_70759_as + " " + npc.field_70758_at + " "
                + npc.field_70761_aq + " " + npc.field_70760_ar;
    }

    @Test
    public void npcSetRotationSetsEveryYaw() throws Exception {
        assertEquals("135.0 135.0 135.0 135.0 135.0 135.0", Host.run(null, OtherModsTest.class, "npcRotation"));
    }

    /**
     * Writes a one-entry JSON list to a temp file and hands its file URI to loadJsonFromUrl. The
     * test expects Vips to stay {} while VIPLoaded still turns true, so the list is never read.
     */
    public static String vips() throws Exception {
        File list = File.createTempFile("vips", ".json");
        Files.write(list.toPath(), "{\"Steve\": \"gold\"}".getBytes(StandardCharsets.UTF_8));
        VIPHandler handler = new VIPHandler();
        handler.loadJsonFromUrl(list.toURI().toString());
        return VIPHandler.Vips + " " + handler.VIPLoaded;
    }

    @Test
    public void vipListIsNotFetched() throws Exception {
        assertEquals("{} true", Host.run(null, OtherModsTest.class, "vips"));
    }
}
