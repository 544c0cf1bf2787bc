// Stand-in for Minecraft's Gui: draws a part of the bound texture (recorded, no window).
package net.minecraft.client.gui;

import org.lwjgl.opengl.GL11;

public class Gui {
    /** drawTexturedModalRect */
    public void func_73729_b(int x, int y, int u, int v, int width, int height) {
        GL11.drawn.add("quad " + GL11.boundTexture + " at " + x + "," + y + " size " + width + "x" + height);
    }
}
