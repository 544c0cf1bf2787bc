// Stand-in for Minecraft's IResourceManager: opens a resource from the assets on the class path.
package net.minecraft.client.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.util.ResourceLocation;

public interface IResourceManager {
    /** getResource: throws when there is no such resource. */
    InputStream func_110536_a(ResourceLocation location) throws IOException;
}
