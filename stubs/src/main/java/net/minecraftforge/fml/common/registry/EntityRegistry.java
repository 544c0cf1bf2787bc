// Stand-in for Forge's EntityRegistry: entity classes by registry name.
package net.minecraftforge.fml.common.registry;

import java.util.HashMap;
import java.util.Map;

public class EntityRegistry {
    private static final Map<Class<?>, EntityEntry> ENTRIES = new HashMap<Class<?>, EntityEntry>();

    /**
     * Forge's version also takes an id, mod and tracking settings.
     */
    public static void registerModEntity(String registryName, Class<?> entityClass) {
        ENTRIES.put(entityClass, new EntityEntry(registryName));
    }

    public static EntityEntry getEntry(Class<?> entityClass) {
        return ENTRIES.get(entityClass);
    }
}
