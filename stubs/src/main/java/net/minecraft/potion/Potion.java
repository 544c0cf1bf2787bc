// Stand-in for Minecraft's Potion: a kind of status effect.
package net.minecraft.potion;

import net.minecraft.util.ResourceLocation;

public class Potion {
    private final ResourceLocation registryName;

    public Potion(String registryName) {
        this.registryName = new ResourceLocation(registryName);
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }
}
