// Stand-in for SRParasites' EntityIkiAdapted: what EntityIki evolves into.
package com.dhanantry.scapeandrunparasites.entity.monster.adapted;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import net.minecraft.world.World;

public class EntityIkiAdapted extends EntityParasiteBase {
    public EntityIkiAdapted(World world) {
        super(world);
    }
}
