// Stand-in for Minecraft's PotionEffect: a status effect on an entity.
package net.minecraft.potion;

public class PotionEffect {
    private final Potion potion;

    public PotionEffect(Potion potion) {
        this.potion = potion;
    }

    /** getPotion */
    public Potion func_188419_a() {
        return potion;
    }
}
