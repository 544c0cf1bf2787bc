// Stand-in for Minecraft's Entity: position, motion, rotation, world and tick count.
package net.minecraft.entity;

import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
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
    /**
     * Starts true here, while Minecraft's entities start off the ground until a move sets it.
     */
    public boolean field_70122_E = true;
    public boolean inWater;
    public float width = 0.6F;
    public float height = 1.8F;
    public Entity ridingEntity;
    private final NBTTagCompound entityData = new NBTTagCompound();

    public Entity(World world) {
        this.field_70170_p = world;
        if (world != null) this.field_71093_bK = world.field_73011_w.getDimension();
    }

    /**
     * Only counts ticks; Minecraft's onUpdate also moves the entity and handles fire, water and
     * previous positions.
     */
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

    /** getDisplayName: the class name without "Entity". */
    public ITextComponent func_145748_c_() {
        // Minecraft builds this from the entity's translated name, not its Java class name.
        return new TextComponentString(getClass().getSimpleName().replaceFirst("^Entity", ""));
    }

    /** getEntityString */
    public String func_70022_Q() {
        return EntityList.func_191301_a(this);
    }

    /** isEntityAlive */
    public boolean func_70089_S() {
        return !isDead;
    }

    /** getDistanceSq */
    public double func_70068_e(Entity other) {
        double dx = other.field_70165_t - field_70165_t;
        double dy = other.field_70163_u - field_70163_u;
        double dz = other.field_70161_v - field_70161_v;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getRidingEntity */
    public Entity func_184187_bx() {
        return ridingEntity;
    }

    /** getEntityBoundingBox */
    public AxisAlignedBB func_174813_aQ() {
        return new AxisAlignedBB(field_70165_t - width / 2, field_70163_u, field_70161_v - width / 2,
                field_70165_t + width / 2, field_70163_u + height, field_70161_v + width / 2);
    }

    /** isInWater */
    public boolean func_70090_H() {
        return inWater;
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
