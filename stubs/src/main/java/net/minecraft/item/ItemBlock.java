// Stand-in for Minecraft's ItemBlock: the item form of a block.
package net.minecraft.item;

public class ItemBlock extends Item {
    public ItemBlock(String registryName) {
        super(registryName);
    }
}
