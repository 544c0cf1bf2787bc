// Stand-in for Minecraft's FontRenderer: every visible character is 6 pixels wide, a section sign
// and the code after it none; drawn text is recorded.
package net.minecraft.client.gui;

import org.lwjgl.opengl.GL11;

public class FontRenderer {
    /** getStringWidth */
    public int func_78256_a(String text) {
        return text.replaceAll("§.", "").length() * 6;
    }

    /** drawStringWithShadow */
    public int func_175063_a(String text, float x, float y, int color) {
        GL11.drawn.add("text \"" + text + "\" at " + (int) x + "," + (int) y);
        return (int) x + func_78256_a(text);
    }
}
