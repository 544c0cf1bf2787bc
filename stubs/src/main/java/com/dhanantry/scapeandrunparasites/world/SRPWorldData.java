// Stand-in for SRParasites' SRPWorldData: the node (heart age) positions of each dimension.
package com.dhanantry.scapeandrunparasites.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dhanantry.scapeandrunparasites.util.config.SRPConfigSystems;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class SRPWorldData {
    private static SRPWorldData data;
    private final Map<Integer, List<BlockPos>> nodes = new HashMap<Integer, List<BlockPos>>();

    public static SRPWorldData get(World world) {
        if (data == null) data = new SRPWorldData();
        return data;
    }

    public List<BlockPos> nodesOf(int dim) {
        List<BlockPos> list = nodes.get(dim);
        if (list == null) nodes.put(dim, list = new ArrayList<BlockPos>());
        return list;
    }

    /** The node the compass points at, seen from {@code from}. */
    public BlockPos nearestHeartAgePosition(BlockPos from, int dim) {
        List<BlockPos> list = nodesOf(dim);
        double best = 0.0D;
        BlockPos result = null;
        double dist;
        int range = SRPConfigSystems.compassRange;
        for (BlockPos node : list) {
            double dx = node.func_177958_n() - from.func_177958_n();
            double dz = node.func_177952_p() - from.func_177952_p();
            dist = Math.sqrt(dx * dx + dz * dz);
            if (dist <= range) {
                if (result == null || best <= dist) {
                    best = dist;
                    result = node;
                }
            }
        }
        return result;
    }
}
