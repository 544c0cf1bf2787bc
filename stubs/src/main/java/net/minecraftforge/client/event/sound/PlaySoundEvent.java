// Stand-in for Forge's PlaySoundEvent: posted before a sound plays; it carries the sound's name and a
// result sound that starts as the sound. What plays is the result sound, nothing when it is null;
// the event's result is not looked at.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.audio.ISound;
import net.minecraftforge.fml.common.eventhandler.Event;

public class PlaySoundEvent extends Event {
    private final String name;
    private ISound result;

    public PlaySoundEvent(ISound sound) {
        this.name = sound.getSoundLocation().toString();
        this.result = sound;
    }

    public String getName() {
        return name;
    }

    public ISound getResultSound() {
        return result;
    }

    public void setResultSound(ISound result) {
        this.result = result;
    }
}
