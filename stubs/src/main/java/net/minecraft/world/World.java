// Stand-in for Minecraft's World: one dimension's entities, players, difficulty and chat.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.storage.SaveHandler;

public class World {
    public boolean field_72995_K;
    public WorldProvider field_73011_w;
    public final List<EntityPlayer> field_73010_i = new ArrayList<EntityPlayer>();
    public final List<Entity> field_72996_f = new ArrayList<Entity>();
    public EnumDifficulty difficulty = EnumDifficulty.NORMAL;
    public long seed = 20261216L;
    /** The chat lines the players in this world were sent. */
    public final List<String> chat = new ArrayList<String>();
    public Random field_73012_v = new Random();
    private final Map<BlockPos, IBlockState> blocks = new HashMap<BlockPos, IBlockState>();
    private final Map<BlockPos, TileEntity> tiles = new HashMap<BlockPos, TileEntity>();
    private final SaveHandler saveHandler;

    public World(int dimension, boolean remote) {
        this(dimension, remote, null);
    }

    public World(int dimension, boolean remote, SaveHandler saveHandler) {
        this.field_73011_w = new WorldProvider(dimension);
        this.field_72995_K = remote;
        this.saveHandler = saveHandler;
    }

    /** getSaveHandler */
    public SaveHandler func_72860_G() {
        return saveHandler;
    }

    /** getTileEntity */
    public TileEntity func_175625_s(BlockPos pos) {
        return tiles.get(pos);
    }

    public void setTileEntity(BlockPos pos, TileEntity tile) {
        tiles.put(pos, tile);
    }

    public EnumDifficulty func_175659_aa() {
        return difficulty;
    }

    /** getSeed */
    public long func_72905_C() {
        return seed;
    }

    /** getBlockState: air where nothing was set. */
    public IBlockState func_180495_p(BlockPos pos) {
        IBlockState s = blocks.get(pos);
        return s != null ? s : Blocks.field_150350_a.func_176223_P();
    }

    /** setBlockState */
    public boolean func_180501_a(BlockPos pos, IBlockState state, int flags) {
        // Flags are ignored and true always comes back, where Minecraft returns false outside
        // build height or for an unchanged state.
        blocks.put(pos, state);
        return true;
    }

    /** isBlockLoaded: every block of a stand-in world is loaded. */
    public boolean func_175667_e(BlockPos pos) {
        return true;
    }

    /** getEntitiesWithinAABB */
    public <T extends Entity> List<T> func_72872_a(Class<? extends T> type, AxisAlignedBB box) {
        List<T> out = new ArrayList<T>();
        for (Entity e : field_72996_f) {
            // Only the entity's position is tested; Minecraft checks whether its bounding box
            // intersects the box.
            if (type.isInstance(e) && box.contains(e.field_70165_t, e.field_70163_u, e.field_70161_v)) out.add(type.cast(e));
        }
        return out;
    }

    /** Spawns an entity into the world. */
    public boolean spawnEntity(Entity entity) {
        entity.field_70170_p = this;
        field_72996_f.add(entity);
        if (entity instanceof EntityPlayer) field_73010_i.add((EntityPlayer) entity);
        // Always true here; Minecraft posts EntityJoinWorldEvent and returns false when it is
        // canceled.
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
