// Stand-in for Minecraft's PositionedSoundRecord: a plain sound by name and category.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;

/**
 * Unlike Minecraft's sound records, this one has no position, volume or pitch.
 */
public class PositionedSoundRecord implements ISound {
    private final ResourceLocation location;
    private final SoundCategory category;

    public PositionedSoundRecord(String location, SoundCategory category) {
        this.location = new ResourceLocation(location);
        this.category = category;
    }

    @Override
    public ResourceLocation getSoundLocation() {
        return location;
    }

    @Override
    public SoundCategory getCategory() {
        return category;
    }
}
