// Stand-in for SRParasites' node compass: its angle property points at the node SRPWorldData names.
package com.dhanantry.scapeandrunparasites.item;

import com.dhanantry.scapeandrunparasites.world.SRPWorldData;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.IItemPropertyGetter;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class ItemCompass extends Item {
    /** The "angle" model property: 0..1 of a full turn, spinning where there is nothing to point at. */
    public final IItemPropertyGetter angle = new IItemPropertyGetter() {
        @Override
        public float func_185085_a(ItemStack stack, World world, EntityLivingBase entity) {
            if (entity == null) return 0F;
            World w = entity.field_70170_p;
            if (w.field_73011_w.func_76569_d()) {
                BlockPos target = SRPWorldData.get(w).nearestHeartAgePosition(entity.func_180425_c(),
                        w.field_73011_w.getDimension());
                if (target != null) {
                    double a = Math.atan2(target.func_177952_p() - entity.field_70161_v, target.func_177958_n() - entity.field_70165_t);
                    return (float) ((a / (Math.PI * 2) + 1.0D) % 1.0D);
                }
            }
            return (float) Math.random();
        }
    };

    public ItemCompass() {
        super("srparasites:node_compass");
    }
}
