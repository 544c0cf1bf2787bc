// Stand-in for SRParasites' EntityKirin: an ancient boss parasite.
package com.dhanantry.scapeandrunparasites.entity.monster.ancient;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import net.minecraft.world.World;

public class EntityKirin extends EntityParasiteBase {
    public EntityKirin(World world) {
        super(world);
    }
}
