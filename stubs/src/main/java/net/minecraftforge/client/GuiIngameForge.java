// Stand-in for Forge's GuiIngameForge: draws the in-game overlay each frame.
package net.minecraftforge.client;

import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.ScaledResolution;

public class GuiIngameForge extends GuiIngame {
    public void renderGameOverlay(float partialTicks, ScaledResolution res) {
        overlayBoss.renderBossHealth(res);
    }
}
