// Stand-in for SRParasites' EntityMeteor: each tick its motion gains the acceleration and is
// damped; with no acceleration left it hangs in the air.
package com.dhanantry.scapeandrunparasites.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityMeteor extends Entity {
    public double accelerationY;

    public EntityMeteor(World world) {
        super(world);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        this.field_70181_x += this.accelerationY;
        this.field_70181_x *= 0.95D;
        this.field_70163_u += this.field_70181_x;
    }
}
