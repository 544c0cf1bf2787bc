/*
 * Checks how music behaves with the fixes loaded. Static scenario methods start sounds through the
 * vanilla sound handler and through SRP's proxy, packet handlers and event handler. Each scenario
 * then reports the tracks still playing as one space-separated string. Each test hands a scenario
 * name and an optional config snippet to Host.run and compares that string, sometimes also
 * searching Host.log. By default every track survives. With enableMusicFix off only the biome
 * track is left, blockAllSrpMusic drops SRP's music while other sounds stay, and a one-second
 * dedupe window denies a quick repeat of the same vanilla track.
 */
package draleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.dhanantry.scapeandrunparasites.SRPMain;
import com.dhanantry.scapeandrunparasites.network.SRPPacketMusicTrackCancelUpdateClientEvoPhase;
import com.dhanantry.scapeandrunparasites.network.SRPPacketUpdateEvoPhaseClient;
import com.dhanantry.scapeandrunparasites.util.handlers.SRPEventHandlerBus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.client.audio.SoundHandler;
import net.minecraft.util.SoundCategory;

/** SRP music and vanilla music. */
public class MusicTest {

    /**
     * Builds a record from the name and category and passes it to the sound handler held by the
     * Minecraft instance, the route vanilla music takes.
     */
    static void play(String name, SoundCategory category) {
        Minecraft.func_71410_x().func_147118_V().func_147682_a(new PositionedSoundRecord(name, category));
    }

    /**
     * Joins the location of each sound in the handler's playing collection, in that collection's
     * iteration order, with single spaces. An empty collection gives the empty string.
     */
    static String playing() {
        SoundHandler sh = Minecraft.func_71410_x().func_147118_V();
        List<String> names = new ArrayList<String>();
        for (ISound s : sh.playing) names.add(s.getSoundLocation().toString());
        return String.join(" ", names);
    }

    /**
     * Starts one track down each route SRP has: a proxy moving sound, the two evo-phase packet
     * handlers and soundThree. It then sets musicTrue and lists music.menu in musicToRemove before
     * playing it. With the fix off these steps leave only srparasites:biome playing.
     */
    public static String srpPlaysOverOtherMusic() {
        play("minecraft:music.game", SoundCategory.MUSIC);
        SRPMain.proxy.playMovingSound("srparasites:phaseone", SoundCategory.MUSIC);
        new SRPPacketUpdateEvoPhaseClient.Handler().handle("srparasites:phasetwo");
        new SRPPacketMusicTrackCancelUpdateClientEvoPhase.Handler().handle("srparasites:phasethree");
        SRPMain.handlers.soundThree("srparasites:biome");
        SRPEventHandlerBus.musicTrue = true;
        SRPEventHandlerBus.musicToRemove.add("minecraft:music.menu");
        play("minecraft:music.menu", SoundCategory.MUSIC);
        return playing();
    }

    @Test
    public void srpNoLongerStopsOtherMusic() throws Exception {
        assertEquals("minecraft:music.game srparasites:phaseone srparasites:phasetwo srparasites:phasethree "
                + "srparasites:biome minecraft:music.menu", Host.run(null, MusicTest.class, "srpPlaysOverOtherMusic"));
        assertEquals("srparasites:biome",
                Host.run("[fixes]\nenableMusicFix=false\n", MusicTest.class, "srpPlaysOverOtherMusic"));
    }

    /**
     * Both the grunt on HOSTILE and music.game on MUSIC go through the same proxy as phaseone, and
     * both survive. So the block is not tied to that route or to the MUSIC category alone, while
     * phaseone and the soundThree scent are dropped.
     */
    public static String srpMusicBlocked() {
        SRPMain.proxy.playMovingSound("srparasites:phaseone", SoundCategory.MUSIC);
        SRPMain.proxy.playMovingSound("srparasites:grunt", SoundCategory.HOSTILE);
        SRPMain.proxy.playMovingSound("minecraft:music.game", SoundCategory.MUSIC);
        SRPMain.handlers.soundThree("srparasites:scent");
        return playing();
    }

    @Test
    public void blockAllSrpMusicKeepsOtherSounds() throws Exception {
        assertEquals("srparasites:grunt minecraft:music.game",
                Host.run("[fixes]\nblockAllSrpMusic=true\n", MusicTest.class, "srpMusicBlocked"));
        // Each blocked location is logged; only phaseone's entry is checked.
        assertTrue(Host.log.contains("blocked SRP music: srparasites:phaseone"));
    }

    /**
     * Plays music.game twice back to back, then waits 1.1 s so a one-second window has passed. It
     * then plays music.game again and then a different track. With vanillaMusicDedupeSeconds=1 the
     * second play is denied, the third starts, and music.creative has no earlier play to clash
     * with, so three tracks survive.
     */
    public static String vanillaRepeats() throws Exception {
        play("minecraft:music.game", SoundCategory.MUSIC);
        play("minecraft:music.game", SoundCategory.MUSIC);
        Thread.sleep(1100);
        play("minecraft:music.game", SoundCategory.MUSIC);
        play("minecraft:music.creative", SoundCategory.MUSIC);
        return playing();
    }

    @Test
    public void sameVanillaTrackInsideWindowIsDenied() throws Exception {
        assertEquals("minecraft:music.game minecraft:music.game minecraft:music.creative",
                Host.run("[fixes]\nvanillaMusicDedupeSeconds=1\n", MusicTest.class, "vanillaRepeats"));
        assertTrue(Host.log.contains("denied repeat of minecraft:music.game"));
    }
}
