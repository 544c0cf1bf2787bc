// Stand-in for Minecraft's WorldProvider: a world's dimension id and whether it is a surface world.
package net.minecraft.world;

public class WorldProvider {
    private final int dimension;

    public WorldProvider(int dimension) {
        this.dimension = dimension;
    }

    public int getDimension() {
        return dimension;
    }

    /** The overworld is the surface world; the nether (-1) and the end (1) are not. */
    public boolean func_76569_d() {
        return dimension == 0;
    }
}
