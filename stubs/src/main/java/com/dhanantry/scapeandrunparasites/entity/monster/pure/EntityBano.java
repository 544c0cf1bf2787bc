// Stand-in for SRParasites' EntityBano: dies into a lesser EntityIki.
package com.dhanantry.scapeandrunparasites.entity.monster.pure;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import com.dhanantry.scapeandrunparasites.entity.monster.primitive.EntityIki;
import com.dhanantry.scapeandrunparasites.util.ParasiteEventEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public class EntityBano extends EntityParasiteBase {
    public EntityBano(World world) {
        super(world);
    }

    @Override
    public void func_70645_a(DamageSource cause) {
        if (!this.field_70170_p.field_72995_K) {
            ParasiteEventEntity.spawnNext(this, new EntityIki(this.field_70170_p), false, false);
        } else {
            super.func_70645_a(cause);
        }
    }
}
