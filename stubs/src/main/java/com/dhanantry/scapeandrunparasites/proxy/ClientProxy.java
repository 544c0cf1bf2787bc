// Stand-in for SRParasites' ClientProxy: plays SRP sounds on the client.
package com.dhanantry.scapeandrunparasites.proxy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.util.SoundCategory;

public class ClientProxy {
    public void playMovingSound(String sound, SoundCategory category) {
        Minecraft.func_71410_x().func_147118_V().func_189520_a("", SoundCategory.MUSIC);
        Minecraft.func_71410_x().func_147118_V().func_147682_a(new PositionedSoundRecord(sound, category));
    }
}
