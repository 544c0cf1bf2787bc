// Stand-in for SRParasites' EntitySeizer: a parasite that grabs players.
package com.dhanantry.scapeandrunparasites.entity.monster.deterrent;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import net.minecraft.world.World;

public class EntitySeizer extends EntityParasiteBase {
    public EntitySeizer(World world) {
        super(world);
    }
}
