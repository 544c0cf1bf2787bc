// Stand-in for Minecraft's EntityLivingBase: an entity with health that takes damage and dies.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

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
    public final Collection<PotionEffect> activePotions = new ArrayList<PotionEffect>();
    private ItemStack mainHand = ItemStack.field_190927_a;
    private ItemStack offHand = ItemStack.field_190927_a;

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
        // Health drops by the whole amount, skipping Minecraft's absorption, armor,
        // hurt-resistance ticks and Forge's hurt events.
        if (isDead || amount <= 0) return false;
        health -= amount;
        if (health <= 0) func_70645_a(source);
        return true;
    }

    @Override
    public boolean func_70089_S() {
        return !isDead && health > 0;
    }

    /** getActivePotionEffects */
    public Collection<PotionEffect> func_70651_bq() {
        return activePotions;
    }

    /** getHeldItemOffhand */
    public ItemStack func_184592_cb() {
        return offHand;
    }

    /** setHeldItem */
    public void func_184611_a(EnumHand hand, ItemStack stack) {
        if (hand == EnumHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    /** onDeath: posts LivingDeathEvent. */
    public void func_70645_a(DamageSource cause) {
        // A cancelled event still counts the death and marks the entity dead here; Forge's onDeath
        // returns early when the event is cancelled.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, cause));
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
