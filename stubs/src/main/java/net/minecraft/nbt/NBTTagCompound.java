// Stand-in for Minecraft's NBTTagCompound: named NBT values saved with an entity or tile entity.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NBTTagCompound extends NBTBase {
    private final Map<String, Object> tags = new LinkedHashMap<String, Object>();

    /** setBoolean */
    public void func_74757_a(String key, boolean value) {
        tags.put(key, value);
    }

    /** getBoolean */
    public boolean func_74767_n(String key) {
        return Boolean.TRUE.equals(tags.get(key));
    }

    /** hasKey */
    public boolean func_74764_b(String key) {
        return tags.containsKey(key);
    }

    /** setTag */
    public void func_74782_a(String key, NBTBase value) {
        tags.put(key, value);
    }

    /** getTag */
    public NBTBase func_74781_a(String key) {
        Object v = tags.get(key);
        return v instanceof NBTBase ? (NBTBase) v : null;
    }

    /** getKeySet */
    public Set<String> func_150296_c() {
        return tags.keySet();
    }
}
