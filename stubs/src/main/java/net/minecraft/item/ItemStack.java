// Stand-in for Minecraft's ItemStack: an item and a count; EMPTY holds nothing.
package net.minecraft.item;

import net.minecraft.nbt.NBTTagCompound;

public class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack(null, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean func_190926_b() {
        return item == null || count <= 0;
    }

    /** getItem */
    public Item func_77973_b() {
        return item;
    }

    /** getMetadata */
    public int func_77960_j() {
        return 0;
    }

    /** getCount */
    public int func_190916_E() {
        return count;
    }

    /** getTagCompound: stand-in stacks carry no tag. */
    public NBTTagCompound func_77978_p() {
        return null;
    }

    @Override
    public String toString() {
        return func_190926_b() ? "empty" : item.getRegistryName() + "*" + count;
    }
}
