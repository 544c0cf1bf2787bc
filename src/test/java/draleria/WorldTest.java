/*
 * Checks SRP world features with each fix on and off: which node the compass targets and its
 * needle angle, the blocks a webball places, a meteor that stops falling, and the vegetation a
 * meteor impact clears. Heart nodes are added per dimension through SRPWorldData.nodesOf. Each
 * scenario returns a string or a float that the tests compare, and some tests also search
 * Host.log.
 */
package draleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dhanantry.scapeandrunparasites.entity.projectile.EntityMeteor;
import com.dhanantry.scapeandrunparasites.entity.projectile.EntityProjectileWebball;
import com.dhanantry.scapeandrunparasites.item.ItemCompass;
import com.dhanantry.scapeandrunparasites.util.config.SRPConfigSystems;
import com.dhanantry.scapeandrunparasites.world.SRPWorldData;
import com.dhanantry.scapeandrunparasites.world.gen.feature.util.WorldGenMeteorImpactUtil;
import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/** Compass, webball, meteors. */
public class WorldTest {

    static World world(int dim) {
        return DisloTest.world(dim);
    }

    /**
     * With nodes at x=100 then x=10, the fix picks the nearer x=10 and the unpatched code the
     * first-added x=100. Then index 1 (x=10) is removed, x=60 is added and compassRange set to 50.
     * The fix still returns x=60, 60 blocks away, where the unpatched code gives null.
     */
    public static String compassTargets() {
        SRPWorldData data = SRPWorldData.get(world(0));
        data.nodesOf(0).add(new BlockPos(100, 64, 0));
        data.nodesOf(0).add(new BlockPos(10, 64, 0));
        BlockPos from = new BlockPos(0, 64, 0);
        String near = String.valueOf(data.nearestHeartAgePosition(from, 0));
        data.nodesOf(0).remove(1);
        data.nodesOf(0).add(new BlockPos(60, 64, 0));
        SRPConfigSystems.compassRange = 50;
        return near + " | " + data.nearestHeartAgePosition(from, 0);
    }

    @Test
    public void compassPointsAtTheNearestNode() throws Exception {
        assertEquals("BlockPos{x=10, y=64, z=0} | BlockPos{x=60, y=64, z=0}",
                Host.run(null, WorldTest.class, "compassTargets"));
        assertEquals("BlockPos{x=100, y=64, z=0} | null",
                Host.run("[fixes]\nenableCompassFix=false\n", WorldTest.class, "compassTargets"));
    }

    /**
     * A nether node 10 blocks along +z from a player at the origin. With the fix the angle
     * property gives 0.25; compassAnyDimension=false gives another value.
     */
    public static Float netherAngle() {
        SRPWorldData.get(world(-1)).nodesOf(-1).add(new BlockPos(0, 64, 10));
        EntityPlayer player = new EntityPlayer(world(-1));
        player.setPosition(0, 64, 0);
        return new ItemCompass().angle.func_185085_a(null, world(-1), player);
    }

    @Test
    public void compassWorksInEveryDimension() throws Exception {
        assertEquals(0.25F, (Float) Host.run(null, WorldTest.class, "netherAngle"), 0F);
        assertNotEquals(0.25F, (Float) Host.run("[fixes]\ncompassAnyDimension=false\n", WorldTest.class, "netherAngle"), 0F);
    }

    /**
     * An impact at 5,64,5 should fill that block and the one above it; the fix places SRP's
     * parasiteweb there instead of vanilla web.
     */
    public static String webbed() {
        new EntityProjectileWebball(world(0)).onImpact(new BlockPos(5, 64, 5));
        return world(0).func_180495_p(new BlockPos(5, 64, 5)).getBlock().getRegistryName() + " "
                + world(0).func_180495_p(new BlockPos(5, 65, 5)).getBlock().getRegistryName();
    }

    @Test
    public void webballPlacesSrpWeb() throws Exception {
        assertEquals("srparasites:parasiteweb srparasites:parasiteweb", Host.run(null, WorldTest.class, "webbed"));
        assertEquals("minecraft:web minecraft:web", Host.run("[fixes]\nenableWebballFix=false\n", WorldTest.class, "webbed"));
    }

    /**
     * Two meteors start at y=100 and are ticked 25 times; only the falling one has accelerationY
     * set, to -0.05. With the fix the stuck one ends below 95 with draleria_falling set in its
     * entity data. The one already falling is never flagged.
     */
    public static String meteors() {
        EntityMeteor stuck = new EntityMeteor(world(0));
        EntityMeteor falling = new EntityMeteor(world(0));
        stuck.setPosition(0, 100, 0);
        falling.setPosition(0, 100, 0);
        falling.accelerationY = -0.05D;
        for (int i = 0; i < 25; i++) {
            stuck.func_70071_h_();
            falling.func_70071_h_();
        }
        return (stuck.field_70163_u < 95) + " " + stuck.getEntityData().func_74767_n("draleria_falling") + " "
                + falling.getEntityData().func_74767_n("draleria_falling");
    }

    @Test
    public void stuckMeteorIsPushedDown() throws Exception {
        assertEquals("true true false", Host.run(null, WorldTest.class, "meteors"));
        assertTrue(Host.log.contains("meteor 判定卡住并开始下发落"));
        assertEquals("false false false", Host.run("[fixes]\nenableMeteorStuckFix=false\n", WorldTest.class, "meteors"));
    }

    /**
     * Spots near the center 0,64,0: leaves, snow, a pam block at 0,66,3 and stone at 1,64,1. Two
     * snow layers sit at x=20, outside radius 8: one at y=70 with nothing placed under it, one at
     * y=64 on the dirt placed at 20,63.
     */
    static final BlockPos[] SPOTS = {new BlockPos(3, 65, 0), new BlockPos(2, 64, 0), new BlockPos(0, 66, 3),
        new BlockPos(20, 70, 0), new BlockPos(20, 64, 0), new BlockPos(1, 64, 1)};

    public static String crater() {
        World w = world(0);
        Block pam = new Block("harvestcraft:pamapple", Material.GROUND);
        Block[] blocks = {Blocks.LEAVES, Blocks.SNOW_LAYER, pam, Blocks.SNOW_LAYER, Blocks.SNOW_LAYER, Blocks.STONE};
        for (int i = 0; i < SPOTS.length; i++) w.func_180501_a(SPOTS[i], blocks[i].func_176223_P(), 3);
        w.func_180501_a(new BlockPos(20, 63, 0), Blocks.DIRT.func_176223_P(), 3);
        // The log for this call reports r=8, sweep=32, y=60..80, inner=2 and floating=1.
        WorldGenMeteorImpactUtil.clearVegetationInArea(w, new BlockPos(0, 64, 0), 8, 60, 80);
        StringBuilder sb = new StringBuilder();
        for (BlockPos p : SPOTS) sb.append(w.func_180495_p(p).getBlock().getRegistryName().toString().replace("minecraft:", "")).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void meteorCraterClearsSnowAndPamBlocks() throws Exception {
        // By default leaves, the near snow, the pam block and the floating snow at x=20 become
        // air. The snow resting on dirt and the stone stay.
        assertEquals("air air air air snow_layer stone", Host.run(null, WorldTest.class, "crater"));
        assertFalse(Host.log.contains("clearExtraVegetation: center="));
        assertEquals("air air air air snow_layer stone", Host.run("[fixes]\nmeteorDecorDebug=true\n", WorldTest.class, "crater"));
        assertTrue(Host.log.contains("clearExtraVegetation: center=0,64,0 r=8 sweep=32 y=60..80 inner=2 floating=1"));
        // Only the loaded mod list changes here, and it lacks harvestcraft; the pam block then
        // survives.
        assertEquals("air air harvestcraft:pamapple air snow_layer stone", Host.run(Host.game(null), true,
                "srparasites@1.10.9,simpletomb,baubles", WorldTest.class, "crater"));
        // Unfixed, only the leaves are cleared.
        assertEquals("air snow_layer harvestcraft:pamapple snow_layer snow_layer stone",
                Host.run("[fixes]\nenableMeteorDecorFix=false\n", WorldTest.class, "crater"));
    }
}
