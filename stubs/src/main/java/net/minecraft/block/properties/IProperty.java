// Stand-in for Minecraft's IProperty: a named property of a block state.
package net.minecraft.block.properties;

public interface IProperty<T> {
    String getName();
}
