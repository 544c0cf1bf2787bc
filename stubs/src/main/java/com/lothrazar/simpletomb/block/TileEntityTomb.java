// Stand-in for SimpleTomb's TileEntityTomb: holds a dead player's items until the owner takes them.
package com.lothrazar.simpletomb.block;

import java.util.UUID;

import com.lothrazar.simpletomb.helper.EntityHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.items.ItemStackHandler;

public class TileEntityTomb extends TileEntity {
    public ItemStackHandler inventory = new ItemStackHandler(120);
    public UUID owner;

    public void initTombstoneOwner(EntityPlayer player) {
        this.owner = player.func_110124_au();
    }

    public void giveInventory(EntityPlayer player) {
        int slots = this.inventory.getSlots();
        for (int i = 0; i < slots; i++) {
            ItemStack stack = this.inventory.getStackInSlot(i);
            if (!stack.func_190926_b()) {
                EntityHelper.autoequip(stack, player);
                this.inventory.setStackInSlot(i, ItemStack.field_190927_a);
            }
        }
    }

    /**
     * This stub saves neither the items nor the owner, unlike SimpleTomb's tomb, so both are gone
     * after a save and load.
     */
    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        return super.func_189515_b(compound);
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
    }
}
