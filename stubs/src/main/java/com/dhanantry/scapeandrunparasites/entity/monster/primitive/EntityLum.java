// Stand-in for SRParasites' primitive EntityLum.
package com.dhanantry.scapeandrunparasites.entity.monster.primitive;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import net.minecraft.world.World;

public class EntityLum extends EntityParasiteBase {
    public EntityLum(World world) {
        super(world);
    }

    @Override
    public void func_70636_d() {
        super.func_70636_d();
    }
}
