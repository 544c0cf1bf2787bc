// Stand-in for Minecraft's Material: what a block is made of.
package net.minecraft.block.material;

/**
 * Bare markers, without the solidity and other properties Minecraft's materials carry.
 */
public class Material {
    public static final Material field_151579_a = new Material();
    public static final Material GROUND = new Material();
    public static final Material ROCK = new Material();
    public static final Material WOOD = new Material();
    public static final Material LEAVES = new Material();
    public static final Material PLANTS = new Material();
    public static final Material SNOW = new Material();
    public static final Material WEB = new Material();
    public static final Material FLESH = new Material();
}
