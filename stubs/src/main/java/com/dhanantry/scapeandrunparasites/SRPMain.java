// Stand-in for SRParasites' main mod class: registers its items, event handlers and packets at preInit.
package com.dhanantry.scapeandrunparasites;

import com.dhanantry.scapeandrunparasites.init.SRPItems;
import com.dhanantry.scapeandrunparasites.network.MsgQlipShake;
import com.dhanantry.scapeandrunparasites.proxy.ClientProxy;
import com.dhanantry.scapeandrunparasites.util.handlers.SRPEventHandlerBus;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

@Mod(modid = "srparasites", version = "1.10.9")
public class SRPMain {
    public static final ClientProxy proxy = new ClientProxy();
    public static final SRPEventHandlerBus handlers = new SRPEventHandlerBus();
    public static final SimpleNetworkWrapper network = NetworkRegistry.INSTANCE.newSimpleChannel("srparasites");

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        SRPItems.register();
        MinecraftForge.EVENT_BUS.register(handlers);
        network.registerMessage(MsgQlipShake.Handler.class, MsgQlipShake.class, 1, Side.CLIENT);
    }
}
