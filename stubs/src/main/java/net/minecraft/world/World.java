// Stand-in for Minecraft's World: one dimension's entities, players, difficulty and chat.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class World {
    public boolean field_72995_K;
    public WorldProvider field_73011_w;
    public final List<EntityPlayer> field_73010_i = new ArrayList<EntityPlayer>();
    public final List<Entity> field_72996_f = new ArrayList<Entity>();
    public EnumDifficulty difficulty = EnumDifficulty.NORMAL;
    public long seed = 20261216L;
    /** The chat lines the players in this world were sent. */
    public final List<String> chat = new ArrayList<String>();

    public World(int dimension, boolean remote) {
        this.field_73011_w = new WorldProvider(dimension);
        this.field_72995_K = remote;
    }

    public EnumDifficulty func_175659_aa() {
        return difficulty;
    }

    /** getSeed */
    public long func_72905_C() {
        return seed;
    }

    /** Spawns an entity into the world. */
    public boolean spawnEntity(Entity entity) {
        entity.field_70170_p = this;
        field_72996_f.add(entity);
        if (entity instanceof EntityPlayer) field_73010_i.add((EntityPlayer) entity);
        return true;
    }

    /** Ticks every live entity and drops the dead ones. */
    public void tickEntities() {
        for (Entity e : new ArrayList<Entity>(field_72996_f)) {
            if (!e.isDead) e.func_70071_h_();
        }
        field_72996_f.removeIf(e -> e.isDead);
    }
}
