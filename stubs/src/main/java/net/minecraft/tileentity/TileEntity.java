// Stand-in for Minecraft's TileEntity: block data saved to NBT.
package net.minecraft.tileentity;

import net.minecraft.nbt.NBTTagCompound;

public class TileEntity {
    /** markDirty */
    public void func_70296_d() {
    }

    /** writeToNBT */
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        return compound;
    }

    /** readFromNBT */
    public void func_145839_a(NBTTagCompound compound) {
    }
}
