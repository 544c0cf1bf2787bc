// Stand-in for SimpleTomb's main mod class: registers its death handler at preInit.
package com.lothrazar.simpletomb;

import com.lothrazar.simpletomb.event.PlayerTombEvents;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

@Mod(modid = "simpletomb")
public class ModTombstone {
    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        MinecraftForge.EVENT_BUS.register(new PlayerTombEvents());
    }
}
