// Stand-in for Minecraft's SoundHandler: posts PlaySoundEvent for each sound and, unless a listener
// answers DENY, adds it to the sounds playing; stop() ends playing sounds of a category. No audio.
package net.minecraft.client.audio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.util.SoundCategory;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.eventhandler.Event;

public class SoundHandler {
    public final List<ISound> playing = new ArrayList<ISound>();

    public void func_147682_a(ISound sound) {
        PlaySoundEvent e = new PlaySoundEvent(sound.getSoundLocation().toString());
        MinecraftForge.EVENT_BUS.post(e);
        if (e.getResult() != Event.Result.DENY) playing.add(sound);
    }

    /** Stops the sounds of the category whose name is {@code name}, or all of them for "". */
    public void func_189520_a(String name, SoundCategory category) {
        for (Iterator<ISound> it = playing.iterator(); it.hasNext(); ) {
            ISound s = it.next();
            if (s.getCategory() == category && (name.isEmpty() || s.getSoundLocation().toString().equals(name))) it.remove();
        }
    }
}
