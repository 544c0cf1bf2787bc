// Stand-in for SRParasites' assimilated ender dragon: a flying parasite without the EntityCanFly mark.
package com.dhanantry.scapeandrunparasites.entity.monster.infected;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import net.minecraft.world.World;

public class EntityInfDragonE extends EntityParasiteBase {
    public EntityInfDragonE(World world) {
        super(world);
    }
}
