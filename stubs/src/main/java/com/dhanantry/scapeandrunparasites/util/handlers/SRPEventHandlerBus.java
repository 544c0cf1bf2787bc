// Stand-in for SRParasites' SRPEventHandlerBus: its music handlers, the dislo cooldown timer on
// world ticks and the dislo effects applied to a parasite.
package com.dhanantry.scapeandrunparasites.util.handlers;

import java.util.ArrayList;
import java.util.List;

import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import com.dhanantry.scapeandrunparasites.util.config.SRPConfigSystems;
import com.dhanantry.scapeandrunparasites.world.SRPSaveData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.util.SoundCategory;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class SRPEventHandlerBus {
    /** True while SRP's own music plays. */
    public static boolean musicTrue;
    /** Other music SRP cancels while its own plays. */
    public static final List<String> musicToRemove = new ArrayList<String>();
    public int moo;
    /** The fog density SRP's phase fog adds on the client. */
    public static float fog;

    /** Plays an SRP biome track. */
    public void soundThree(String track) {
        Minecraft.func_71410_x().func_147118_V().func_189520_a("", SoundCategory.MUSIC);
        Minecraft.func_71410_x().func_147118_V().func_147682_a(new PositionedSoundRecord(track, SoundCategory.MUSIC));
    }

    @SubscribeEvent
    public void soundTwo(PlaySoundEvent event) {
        if (musicTrue) {
            if (musicToRemove.contains(event.getName())) {
                event.setResultSound(null);
            }
        }
    }

    @SubscribeEvent
    public void worldTick(TickEvent.WorldTickEvent event) {
        if (event.phase != TickEvent.Phase.START || event.world.field_72995_K) return;
        this.moo++;
        if (this.moo == 20 * SRPConfigSystems.disloSeconds) {
            this.moo = 0;
            SRPSaveData data = SRPSaveData.get(event.world, 88);
            for (int dim : data.dimEPid) {
                data.reduceCodesCooldown(dim, SRPConfigSystems.disloSeconds, event.world);
            }
        }
    }

    /** Applies the active dislo events of the dimension to a parasite. */
    public void applyDislo(EntityParasiteBase parasite, SRPSaveData data, int dim) {
        if (data.getCurrentCode(dim, 4) > 0) {
            parasite.disloNumberFour = true;
            int level = (int) SRPConfigSystems.dislostats;
            parasite.maxHealth *= (double) (1 + level);
            parasite.armor *= (double) (1 + level);
            parasite.attackDamage *= (double) (1 + level);
            parasite.health = parasite.maxHealth;
        }
    }
}
