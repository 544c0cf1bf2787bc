// Stand-in for Minecraft's GuiIngame: the in-game HUD, holding the vanilla boss overlay.
package net.minecraft.client.gui;

public class GuiIngame extends Gui {
    public final GuiBossOverlay overlayBoss = new GuiBossOverlay();
}
