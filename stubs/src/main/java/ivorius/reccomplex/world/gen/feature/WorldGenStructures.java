// Stand-in for Recurrent Complex's WorldGenStructures: plans which structures a new chunk gets,
// from the Random it is handed.
package ivorius.reccomplex.world.gen.feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;

public class WorldGenStructures {
    private static final String[] STRUCTURES = {"tower", "ruin", "well", "camp"};
    private static final String[] STATIC_STRUCTURES = {"spawn_gate", "monolith"};

    public static List<String> planStructuresInChunk(Random random, ChunkPos pos, World world) {
        return plan(random, pos, STRUCTURES);
    }

    public static List<String> planStaticStructuresInChunk(Random random, ChunkPos pos, World world) {
        return plan(random, pos, STATIC_STRUCTURES);
    }

    private static List<String> plan(Random random, ChunkPos pos, String[] names) {
        List<String> plan = new ArrayList<String>();
        for (String name : names) {
            if (random.nextInt(3) == 0) {
                plan.add(name + "@" + (pos.field_77276_a * 16 + random.nextInt(16)) + ","
                        + (pos.field_77275_b * 16 + random.nextInt(16)));
            }
        }
        return plan;
    }
}
