// Stand-in for SRParasites' TileEntityParasiteLoot: the 27 slots of a cyst; only srparasites
// items that are not blocks may stay in it.
package com.dhanantry.scapeandrunparasites.tileentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;

public class TileEntityParasiteLoot extends TileEntity {
    private final List<ItemStack> items = new ArrayList<ItemStack>(Collections.nCopies(27, ItemStack.field_190927_a));

    public ItemStack getStackInSlot(int slot) {
        return items.get(slot);
    }

    public void setInventorySlotContents(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public static boolean isValidParasiteLootItem(ItemStack stack) {
        Item item = stack.func_77973_b();
        return item != null && !(item instanceof ItemBlock) && "srparasites".equals(item.getRegistryName().getNamespace());
    }

    /** markDirty: whatever may not stay in a cyst turns to air. */
    @Override
    public void func_70296_d() {
        for (int i = 0; i < items.size(); i++) {
            if (!isValidParasiteLootItem(items.get(i))) items.set(i, ItemStack.field_190927_a);
        }
    }
}
