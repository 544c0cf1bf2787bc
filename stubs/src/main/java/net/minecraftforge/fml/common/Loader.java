// Stand-in for FML's Loader: the list of loaded mods, filled by the host.
package net.minecraftforge.fml.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class Loader {
    private static final Loader INSTANCE = new Loader();
    private final Map<String, ModContainer> mods = new LinkedHashMap<String, ModContainer>();

    public static Loader instance() {
        return INSTANCE;
    }

    public static boolean isModLoaded(String modid) {
        return INSTANCE.mods.containsKey(modid);
    }

    public Map<String, ModContainer> getIndexedModList() {
        return mods;
    }
}
