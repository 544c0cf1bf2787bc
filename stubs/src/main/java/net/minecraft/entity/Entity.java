// Stand-in for Minecraft's Entity: position, motion, rotation, world and tick count.
package net.minecraft.entity;

import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class Entity {
    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70181_x;
    public float field_70177_z;
    public float field_70126_B;
    public int field_70173_aa;
    public int field_71093_bK;
    public boolean isDead;
    public UUID entityUniqueID = UUID.randomUUID();
    public int fire;
    private final NBTTagCompound entityData = new NBTTagCompound();

    public Entity(World world) {
        this.field_70170_p = world;
        if (world != null) this.field_71093_bK = world.field_73011_w.getDimension();
    }

    public void func_70071_h_() {
        field_70173_aa++;
    }

    /** Forge's persistent data of the entity. */
    public NBTTagCompound getEntityData() {
        return entityData;
    }

    /** getUniqueID */
    public UUID func_110124_au() {
        return entityUniqueID;
    }

    public boolean isBurning() {
        return fire > 0;
    }

    /** getPosition */
    public BlockPos func_180425_c() {
        return new BlockPos((int) Math.floor(field_70165_t), (int) Math.floor(field_70163_u), (int) Math.floor(field_70161_v));
    }

    public void func_70106_y() {
        isDead = true;
    }

    public void setPosition(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
    }
}
