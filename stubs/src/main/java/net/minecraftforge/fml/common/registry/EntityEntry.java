// Stand-in for Forge's EntityEntry: a registered entity type.
package net.minecraftforge.fml.common.registry;

import net.minecraft.util.ResourceLocation;

public class EntityEntry {
    private final ResourceLocation registryName;

    public EntityEntry(String registryName) {
        this.registryName = new ResourceLocation(registryName);
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }
}
