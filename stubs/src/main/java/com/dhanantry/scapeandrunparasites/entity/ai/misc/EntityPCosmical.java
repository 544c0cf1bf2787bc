// Stand-in for SRParasites' EntityPCosmical: a parasite that may be a clone; getCloneC() tells which.
package com.dhanantry.scapeandrunparasites.entity.ai.misc;

import net.minecraft.world.World;

public class EntityPCosmical extends EntityParasiteBase {
    private boolean cloneC;

    public EntityPCosmical(World world) {
        super(world);
    }

    public boolean getCloneC() {
        return cloneC;
    }
}
