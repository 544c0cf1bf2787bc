// Stand-in for Minecraft's ResourceLocation: a "namespace:path" name; no namespace means minecraft.
package net.minecraft.util;

public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String name) {
        int c = name.indexOf(':');
        // Unlike Minecraft, parts are not lowercased and an empty namespace is not replaced by
        // minecraft.
        this.namespace = c < 0 ? "minecraft" : name.substring(0, c);
        this.path = c < 0 ? name : name.substring(c + 1);
    }

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
