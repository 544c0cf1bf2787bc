// Stand-in for SRParasites' EntityProjectileWebball: a web ball that webs the block it hits and
// the one above.
package com.dhanantry.scapeandrunparasites.entity.projectile;

import java.util.Arrays;

import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class EntityProjectileWebball extends Entity {
    public EntityProjectileWebball(World world) {
        super(world);
    }

    public void onImpact(BlockPos hit) {
        Arrays.asList(hit, hit.up()).forEach(pos ->
                this.field_70170_p.func_180501_a(pos, Blocks.field_150321_G.func_176223_P(), 3));
        this.func_70106_y();
    }
}
