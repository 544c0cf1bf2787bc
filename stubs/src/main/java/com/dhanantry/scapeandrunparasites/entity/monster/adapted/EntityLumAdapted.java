// Stand-in for SRParasites' EntityLumAdapted: what EntityLum evolves into.
package com.dhanantry.scapeandrunparasites.entity.monster.adapted;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import net.minecraft.world.World;

public class EntityLumAdapted extends EntityParasiteBase {
    public EntityLumAdapted(World world) {
        super(world);
    }
}
