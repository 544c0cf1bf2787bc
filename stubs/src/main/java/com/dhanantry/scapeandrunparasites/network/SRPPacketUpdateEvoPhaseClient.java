// Stand-in for SRParasites' SRPPacketUpdateEvoPhaseClient: tells the client the evolution phase changed; its handler
// plays the phase's track.
package com.dhanantry.scapeandrunparasites.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.util.SoundCategory;

public class SRPPacketUpdateEvoPhaseClient {
    public static class Handler {
        public void handle(String track) {
            Minecraft.func_71410_x().func_147118_V().func_189520_a("", SoundCategory.MUSIC);
            Minecraft.func_71410_x().func_147118_V().func_147682_a(new PositionedSoundRecord(track, SoundCategory.MUSIC));
        }
    }
}
