// Stand-in for SRParasites' SRPSpawning: the per-dimension spawn rules.
package com.dhanantry.scapeandrunparasites.init;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityCanFly;
import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import com.dhanantry.scapeandrunparasites.util.config.SRPConfigSystems;
import com.dhanantry.scapeandrunparasites.world.SRPSaveData;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class SRPSpawning {
    public static class DimensionHandler {
        /** Colonies stay locked below the configured phase. */
        public boolean checkColoLock(World world) {
            int dim = world.field_73011_w.getDimension();
            return SRPSaveData.get(world, 88).getEvolutionPhase(dim) < SRPConfigSystems.colonyPhase;
        }

        /** Spawns a parasite unless a flying one would pass the air cap. */
        public boolean trySpawn(World world, EntityParasiteBase mob) {
            if (mob instanceof EntityCanFly) {
                int flying = 0;
                for (Entity e : world.field_72996_f) {
                    if (e instanceof EntityCanFly) flying++;
                }
                if (flying >= SRPConfigSystems.mobAirCap) return false;
            }
            return world.spawnEntity(mob);
        }
    }
}
