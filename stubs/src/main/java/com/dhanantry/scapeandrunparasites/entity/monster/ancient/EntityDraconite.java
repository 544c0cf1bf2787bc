// Stand-in for SRParasites' EntityDraconite: an ancient boss parasite.
package com.dhanantry.scapeandrunparasites.entity.monster.ancient;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import net.minecraft.world.World;

public class EntityDraconite extends EntityParasiteBase {
    public EntityDraconite(World world) {
        super(world);
    }
}
