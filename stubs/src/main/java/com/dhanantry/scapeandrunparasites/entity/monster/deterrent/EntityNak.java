// Stand-in for SRParasites' EntityNak: grabs a player and shakes (and darkens) their screen.
package com.dhanantry.scapeandrunparasites.entity.monster.deterrent;

import com.dhanantry.scapeandrunparasites.SRPMain;
import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import com.dhanantry.scapeandrunparasites.network.MsgQlipShake;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class EntityNak extends EntityParasiteBase {
    public EntityNak(World world) {
        super(world);
    }

    public void grab(EntityPlayer target) {
        SRPMain.network.sendTo(new MsgQlipShake(40, 3, true), target);
    }
}
