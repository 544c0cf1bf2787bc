// Stand-in for Minecraft's SoundHandler: posts PlaySoundEvent for each sound and adds the event's
// result sound, if not null, to the sounds playing; stop() ends playing sounds of a category. No audio.
package net.minecraft.client.audio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.util.SoundCategory;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundHandler {
    public final List<ISound> playing = new ArrayList<ISound>();

    public void func_147682_a(ISound sound) {
        PlaySoundEvent e = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(e);
        if (e.getResultSound() != null) playing.add(e.getResultSound());
    }

    /** Stops the sounds of the category whose name is {@code name}, or all of them for "". */
    public void func_189520_a(String name, SoundCategory category) {
        for (Iterator<ISound> it = playing.iterator(); it.hasNext(); ) {
            ISound s = it.next();
            if (s.getCategory() == category && (name.isEmpty() || s.getSoundLocation().toString().equals(name))) it.remove();
        }
    }
}
