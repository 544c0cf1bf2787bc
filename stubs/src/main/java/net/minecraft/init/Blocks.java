// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-in worlds use.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public class Blocks {
    public static final Block field_150350_a = new Block("minecraft:air", Material.field_151579_a);
    public static final Block field_150321_G = new Block("minecraft:web", Material.WEB);
    public static final Block STONE = new Block("minecraft:stone", Material.ROCK);
    public static final Block DIRT = new Block("minecraft:dirt", Material.GROUND);
    public static final Block LOG = new Block("minecraft:log", Material.WOOD);
    public static final Block LEAVES = new Block("minecraft:leaves", Material.LEAVES);
    /**
     * Minecraft's tall grass is of vine material, not plants; only this stub's counts as plants.
     */
    public static final Block TALLGRASS = new Block("minecraft:tallgrass", Material.PLANTS);
    public static final Block SNOW_LAYER = new Block("minecraft:snow_layer", Material.SNOW);
}
