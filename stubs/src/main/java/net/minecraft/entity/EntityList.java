// Stand-in for Minecraft's EntityList: an entity's registered name.
package net.minecraft.entity;

import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.EntityRegistry;

public class EntityList {
    /** getEntityString: the registry name, or null for an unregistered entity. */
    public static String func_191301_a(Entity entity) {
        EntityEntry e = EntityRegistry.getEntry(entity.getClass());
        return e == null ? null : e.getRegistryName().toString();
    }
}
