// Stand-in for SRParasites' EntityParasiteBase: the base of every parasite, with its kill count,
// its dislo flags, the stats dislo 4 raises and dislo 21's immunity while not burning.
package com.dhanantry.scapeandrunparasites.entity.ai.misc;

import net.minecraft.entity.monster.EntityMob;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public class EntityParasiteBase extends EntityMob {
    public double killcount;
    public boolean disloNumberFour;
    public boolean disloNumberTwentyone;
    public double armor = 2D;
    public double attackDamage = 4D;

    public EntityParasiteBase(World world) {
        super(world);
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (this.disloNumberTwentyone && !this.isBurning()) {
            return super.func_70097_a(source, 0.0F);
        }
        return super.func_70097_a(source, amount);
    }
}
