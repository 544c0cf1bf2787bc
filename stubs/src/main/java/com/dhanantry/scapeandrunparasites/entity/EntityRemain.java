// Stand-in for SRParasites' EntityRemain: what a dead parasite leaves on its gore; once its
// counter passes the revive time it rises again as a parasite.
package com.dhanantry.scapeandrunparasites.entity;

import com.dhanantry.scapeandrunparasites.entity.monster.primitive.EntityIki;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityRemain extends Entity {
    public int counter;
    public int reviveTime = 40;

    public EntityRemain(World world) {
        super(world);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (!this.field_70170_p.field_72995_K) {
            this.counter++;
            if (this.counter > this.reviveTime) {
                this.revive();
            }
        }
    }

    private void revive() {
        EntityIki parasite = new EntityIki(this.field_70170_p);
        parasite.setPosition(this.field_70165_t, this.field_70163_u, this.field_70161_v);
        this.field_70170_p.spawnEntity(parasite);
        this.func_70106_y();
    }
}
