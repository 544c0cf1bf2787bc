// Stand-in for Forge's PlaySoundEvent: posted by the sound handler before a sound plays; a DENY
// result keeps it silent.
package net.minecraftforge.client.event.sound;

import net.minecraftforge.fml.common.eventhandler.Event;

public class PlaySoundEvent extends Event {
    private final String name;

    public PlaySoundEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
