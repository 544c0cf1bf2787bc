// Stand-in for SRParasites' SRPItems: registers the items its cysts and parasites drop.
package com.dhanantry.scapeandrunparasites.init;

import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class SRPItems {
    private static final String[] NAMES = {"assimilated_flesh", "bone", "ada_summoner_drop", "ada_yelloweye_drop",
        "ada_manducater_drop", "ada_reeker_drop", "ada_longarms_drop", "ada_bolster_drop", "ada_arachnida_drop",
        "ada_devourer_drop", "beckon_drop", "dispatcher_drop", "lurecomponent4", "lurecomponent5", "lurecomponent6"};

    public static void register() {
        for (String n : NAMES) ForgeRegistries.ITEMS.register(new Item("srparasites:" + n));
        ForgeRegistries.ITEMS.register(new ItemBlock("srparasites:gore"));
    }
}
