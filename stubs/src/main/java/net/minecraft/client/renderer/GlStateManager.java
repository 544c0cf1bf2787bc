// Stand-in for Minecraft's GlStateManager: forwards to the GL11 stand-in.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

public class GlStateManager {
    /** enableTexture2D */
    public static void func_179098_w() {
        GL11.glEnable(0x0DE1);
    }

    /** color */
    public static void func_179131_c(float r, float g, float b, float a) {
        GL11.glColor4f(r, g, b, a);
    }
}
