// Stand-in for Minecraft's IBlockState: a block with its property values.
package net.minecraft.block.state;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;

public interface IBlockState {
    Block getBlock();

    Material getMaterial();

    /** getValue */
    <T> T func_177229_b(IProperty<T> property);
}
