/*
 * Decides whether a loot entry object may stand by reading its stack through reflection: empty
 * stacks, missing items, block items and items without a name are rejected, items from the
 * srparasites namespace are accepted, and others pass only when both cyst loot settings allow
 * them. The reflective getters are looked up once per entry class by methodsFor and cached in
 * CACHE, missing ones stored as null.
 */
package draleria;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LootRules {
    /**
     * Per class {empty check, item getter, name getter}; a null slot means none was found, and the
     * matching step in isValid then skips the empty check or rejects the entry.
     */
    private static final Map<Class<?>, Method[]> CACHE = new ConcurrentHashMap<>();

    private LootRules() {
    }

    public static boolean isValid(Object entry) {
        if (entry == null) {
            return false;
        }
        try {
            Method[] methods = methodsFor(entry.getClass());
            if (methods[0] != null && Boolean.TRUE.equals(methods[0].invoke(entry))) {
                return false;
            }
            Object item = methods[1] == null ? null : methods[1].invoke(entry);
            if (item == null) {
                return false;
            }
            if (isBlockItem(item)) {
                return false;
            }
            Object rl = methods[2] == null ? null : methods[2].invoke(item);
            if (rl == null) {
                return false;
            }
            if ("srparasites".equals(domainOf(rl))) {
                return true;
            }
            return DraleRiaConfig.cystLootEnabled && DraleRiaConfig.cystLootAllowForeign;
        } catch (Throwable ex) {
            // Any reflective failure lets the entry stand.
            return true;
        }
    }

    private static boolean isBlockItem(Object item) {
        Class<?> c = item.getClass();
        // Matches the block-item class or any subclass by name, walking the superclass chain.
        while (c != null && c != Object.class) {
            if ("net.minecraft.item.ItemBlock".equals(c.getName())) {
                return true;
            }
            c = c.getSuperclass();
        }
        return false;
    }

    private static String domainOf(Object rl) {
        // The namespace is the text before the colon: "srparasites:x" gives "srparasites", and text
        // without a colon is returned whole. (A ResourceLocation has several no-arg String getters,
        // toString and the path among them, so none is picked by signature.)
        String text = String.valueOf(rl);
        int colon = text.indexOf(':');
        return colon >= 0 ? text.substring(0, colon) : text;
    }

    private static Method[] methodsFor(Class<?> type) {
        Method[] cached = CACHE.get(type);
        if (cached != null) {
            return cached;
        }
        Method isEmpty = null;
        Method getItem = null;
        Method getRegistryName = null;
        for (Method m : type.getMethods()) {
            Class<?> ret = m.getReturnType();
            if (m.getParameterTypes().length == 0) {
                if (ret == boolean.class && isEmpty == null && "isEmpty".equals(m.getName())) {
                    isEmpty = m;
                }
                // Only an exact Item return type matches, and the first such no-arg public method
                // wins.
                if (ret.getName().equals("net.minecraft.item.Item") && getItem == null) {
                    getItem = m;
                }
            }
        }
        Class<?> itemType = getItem == null ? null : getItem.getReturnType();
        if (itemType != null) {
            // The first no-arg public method on the item type returning a ResourceLocation is
            // taken as the name getter.
            for (Method m : itemType.getMethods()) {
                if (m.getParameterTypes().length == 0
                    && m.getReturnType().getName().equals("net.minecraft.util.ResourceLocation")) {
                    getRegistryName = m;
                    break;
                }
            }
        }
        Method[] result = new Method[]{isEmpty, getItem, getRegistryName};
        // Two threads may build the lookup for the same class at once; the last put wins.
        CACHE.put(type, result);
        return result;
    }
}
