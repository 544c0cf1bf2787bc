// Stand-in for Minecraft's EntityLivingBase: an entity with health that takes damage and dies.
package net.minecraft.entity;

import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public class EntityLivingBase extends Entity {
    public float health = 20F;
    public float maxHealth = 20F;
    public float absorption;
    public int deaths;
    public int field_70172_ad;
    public float field_70759_as;
    public float field_70758_at;
    public float field_70761_aq;
    public float field_70760_ar;

    public EntityLivingBase(World world) {
        super(world);
    }

    public float func_110143_aJ() {
        return health;
    }

    public float func_110138_aP() {
        return maxHealth;
    }

    public float func_110139_bj() {
        return absorption;
    }

    /** attackEntityFrom: takes the damage; dies at zero health. */
    public boolean func_70097_a(DamageSource source, float amount) {
        if (isDead || amount <= 0) return false;
        health -= amount;
        if (health <= 0) func_70645_a(source);
        return true;
    }

    /** onDeath */
    public void func_70645_a(DamageSource cause) {
        deaths++;
        func_70106_y();
    }

    /** onLivingUpdate */
    public void func_70636_d() {
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        func_70636_d();
    }
}
