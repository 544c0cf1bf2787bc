// Stand-in for Minecraft's TextureManager: binds a texture, reading its size from the PNG header;
// a texture that cannot be read binds as the 16x16 missing texture.
package net.minecraft.client.renderer.texture;

import java.io.DataInputStream;
import java.io.InputStream;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

public class TextureManager {
    private final IResourceManager resources;

    public TextureManager(IResourceManager resources) {
        this.resources = resources;
    }

    /** bindTexture */
    public void func_110577_a(ResourceLocation location) {
        GL11.boundTexture = location.toString();
        GL11.boundWidth = 16;
        GL11.boundHeight = 16;
        try (InputStream in = resources.func_110536_a(location)) {
            DataInputStream data = new DataInputStream(in);
            data.skipBytes(16);
            GL11.boundWidth = data.readInt();
            GL11.boundHeight = data.readInt();
        } catch (Exception e) {
            GL11.boundTexture = "missingno";
        }
    }
}
