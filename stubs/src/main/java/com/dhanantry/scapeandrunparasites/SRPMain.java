// Stand-in for SRParasites' main mod class: registers SRP's event handlers at preInit.
package com.dhanantry.scapeandrunparasites;

import com.dhanantry.scapeandrunparasites.proxy.ClientProxy;
import com.dhanantry.scapeandrunparasites.util.handlers.SRPEventHandlerBus;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

@Mod(modid = "srparasites", version = "1.10.9")
public class SRPMain {
    public static final ClientProxy proxy = new ClientProxy();
    public static final SRPEventHandlerBus handlers = new SRPEventHandlerBus();

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        MinecraftForge.EVENT_BUS.register(handlers);
    }
}
