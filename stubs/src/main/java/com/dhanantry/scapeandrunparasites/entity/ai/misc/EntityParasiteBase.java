// Stand-in for SRParasites' EntityParasiteBase: the base of every parasite, with its dislo flags
// and the stats dislo 4 raises.
package com.dhanantry.scapeandrunparasites.entity.ai.misc;

import net.minecraft.entity.monster.EntityMob;
import net.minecraft.world.World;

public class EntityParasiteBase extends EntityMob {
    public boolean disloNumberFour;
    public double armor = 2D;
    public double attackDamage = 4D;

    public EntityParasiteBase(World world) {
        super(world);
    }
}
