// Stand-in for Minecraft's GuiBossOverlay: the vanilla boss bars, by boss id.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public class GuiBossOverlay extends Gui {
    /** Boss id to the boss's name. */
    public final Map<UUID, String> bossInfos = new LinkedHashMap<UUID, String>();

    public void renderBossHealth(ScaledResolution res) {
        int y = 12;
        for (String name : bossInfos.values()) {
            Minecraft.func_71410_x().field_71466_p.func_175063_a(name, res.func_78326_a() / 2 - 91, y - 9, 0xFFFFFF);
            func_73729_b(res.func_78326_a() / 2 - 91, y, 0, 74, 182, 5);
            y += 19;
        }
    }
}
