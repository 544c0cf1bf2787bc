// Stand-in for SRParasites' main mod class: registers its items, entities, event handlers and packets at preInit.
package com.dhanantry.scapeandrunparasites;

import com.dhanantry.scapeandrunparasites.entity.monster.ancient.EntityDraconite;
import com.dhanantry.scapeandrunparasites.entity.monster.ancient.EntityKirin;
import com.dhanantry.scapeandrunparasites.entity.monster.deterrent.EntitySeizer;
import com.dhanantry.scapeandrunparasites.entity.monster.hijacked.EntityHiGolem;
import com.dhanantry.scapeandrunparasites.entity.monster.pure.EntityBano;
import com.dhanantry.scapeandrunparasites.init.SRPItems;
import com.dhanantry.scapeandrunparasites.network.MsgQlipShake;
import com.dhanantry.scapeandrunparasites.network.MsgRequestProgressSnapshot;
import com.dhanantry.scapeandrunparasites.proxy.ClientProxy;
import com.dhanantry.scapeandrunparasites.util.handlers.SRPEventHandlerBus;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.common.registry.EntityRegistry;
import net.minecraftforge.fml.relauncher.Side;

@Mod(modid = "srparasites", version = "1.10.9")
public class SRPMain {
    public static final ClientProxy proxy = new ClientProxy();
    public static final SRPEventHandlerBus handlers = new SRPEventHandlerBus();
    public static final SimpleNetworkWrapper network = NetworkRegistry.INSTANCE.newSimpleChannel("srparasites");

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        SRPItems.register();
        EntityRegistry.registerModEntity("srparasites:kirin", EntityKirin.class);
        EntityRegistry.registerModEntity("srparasites:draconite", EntityDraconite.class);
        EntityRegistry.registerModEntity("srparasites:seizer", EntitySeizer.class);
        EntityRegistry.registerModEntity("srparasites:hi_golem", EntityHiGolem.class);
        EntityRegistry.registerModEntity("srparasites:bano", EntityBano.class);
        MinecraftForge.EVENT_BUS.register(handlers);
        network.registerMessage(MsgQlipShake.Handler.class, MsgQlipShake.class, 1, Side.CLIENT);
        network.registerMessage(MsgRequestProgressSnapshot.Handler.class, MsgRequestProgressSnapshot.class, 2, Side.SERVER);
        network.registerMessage(MsgRequestProgressSnapshot.Snapshot.Handler.class, MsgRequestProgressSnapshot.Snapshot.class, 3,
                Side.CLIENT);
    }
}
