// Stand-in for SRParasites' WorldGenMeteorImpactUtil: clears plants, wood and leaves around a
// meteor crater.
package com.dhanantry.scapeandrunparasites.world.gen.feature.util;

import net.minecraft.block.material.Material;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class WorldGenMeteorImpactUtil {
    public static void clearVegetationInArea(World world, BlockPos center, int radius, int yLow, int yHigh) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z > radius * radius) continue;
                for (int y = yLow; y <= yHigh; y++) {
                    BlockPos p = new BlockPos(center.func_177958_n() + x, y, center.func_177952_p() + z);
                    Material m = world.func_180495_p(p).getMaterial();
                    if (m == Material.PLANTS || m == Material.WOOD || m == Material.LEAVES) {
                        world.func_180501_a(p, Blocks.field_150350_a.func_176223_P(), 2);
                    }
                }
            }
        }
    }
}
