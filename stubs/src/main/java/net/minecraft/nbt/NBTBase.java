// Stand-in for Minecraft's NBTBase: any NBT value.
package net.minecraft.nbt;

public abstract class NBTBase {
}
