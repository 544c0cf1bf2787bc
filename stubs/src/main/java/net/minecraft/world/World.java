// Stand-in for Minecraft's World: one dimension's block states, entities and players.
package net.minecraft.world;

public class World {
    public boolean field_72995_K;
}
