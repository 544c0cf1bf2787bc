// Stand-in for Minecraft's ISound: a sound to play, with its name and category.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;

public interface ISound {
    ResourceLocation getSoundLocation();

    SoundCategory getCategory();
}
