// Stand-in for Minecraft's MinecraftServer: the loaded worlds and the server tick, which posts the
// server and world tick events around each world's entity updates.
package net.minecraft.server;

import java.io.File;

import net.minecraft.world.World;
import net.minecraft.world.storage.SaveHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

public class MinecraftServer {
    public World[] field_71305_c;

    public MinecraftServer(File saveDirectory, int... dimensions) {
        SaveHandler save = new SaveHandler(saveDirectory);
        field_71305_c = new World[dimensions.length];
        for (int i = 0; i < dimensions.length; i++) field_71305_c[i] = new World(dimensions[i], false, save);
    }

    /** getWorld */
    public World func_71218_a(int dimension) {
        for (World w : field_71305_c) {
            if (w.field_73011_w.getDimension() == dimension) return w;
        }
        // An unknown dimension gives null here; the real getWorld initializes that dimension and
        // returns it.
        return null;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (World w : field_71305_c) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.START, w));
            // Only entities update here, unlike a real world tick.
            w.tickEntities();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.END, w));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
