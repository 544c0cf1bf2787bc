// Stand-in for SRParasites' primitive EntityIki: dies into a lesser EntityLum.
package com.dhanantry.scapeandrunparasites.entity.monster.primitive;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import com.dhanantry.scapeandrunparasites.util.ParasiteEventEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public class EntityIki extends EntityParasiteBase {
    public EntityIki(World world) {
        super(world);
    }

    @Override
    public void func_70636_d() {
        super.func_70636_d();
    }

    @Override
    public void func_70645_a(DamageSource cause) {
        if (!this.field_70170_p.field_72995_K) {
            ParasiteEventEntity.spawnNext(this, new EntityLum(this.field_70170_p), false, false);
        } else {
            super.func_70645_a(cause);
        }
    }
}
