// Stand-in for Minecraft's ScaledResolution: the GUI size of the window.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    /**
     * Fixed at 2; Minecraft derives it from window size and the GUI-scale option.
     */
    private final int scale = 2;
    private final int width;
    private final int height;

    public ScaledResolution(Minecraft mc) {
        width = mc.displayWidth / scale;
        height = mc.displayHeight / scale;
    }

    public int func_78326_a() {
        return width;
    }

    public int func_78328_b() {
        return height;
    }

    public int func_78325_e() {
        return scale;
    }
}
