// Stand-in for SRParasites' ParasiteEventEntity: replaces a parasite by its next form.
package com.dhanantry.scapeandrunparasites.util;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;

public class ParasiteEventEntity {
    public static boolean canSpawnNext = true;

    public static void spawnNext(EntityParasiteBase old, EntityParasiteBase next, boolean removeOld, boolean keepKills) {
        next.setPosition(old.field_70165_t, old.field_70163_u, old.field_70161_v);
        if (keepKills) next.killcount = old.killcount;
        old.field_70170_p.spawnEntity(next);
        if (removeOld) old.func_70106_y();
    }
}
