// Stand-in for Minecraft's TileEntity: block data saved to NBT.
package net.minecraft.tileentity;

import net.minecraft.nbt.NBTTagCompound;

public class TileEntity {
    private NBTTagCompound customTileData;

    /** Forge's getTileData: custom data saved with the tile under "ForgeData". */
    public NBTTagCompound getTileData() {
        if (customTileData == null) customTileData = new NBTTagCompound();
        return customTileData;
    }

    /** markDirty */
    public void func_70296_d() {
    }

    /** writeToNBT */
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        if (customTileData != null) compound.func_74782_a("ForgeData", customTileData);
        return compound;
    }

    /** readFromNBT */
    public void func_145839_a(NBTTagCompound compound) {
        if (compound.func_74764_b("ForgeData")) customTileData = (NBTTagCompound) compound.func_74781_a("ForgeData");
    }
}
