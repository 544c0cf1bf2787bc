// Stand-in for SimpleTomb's EntityHelper: gives a tomb's item back to its owner.
package com.lothrazar.simpletomb.helper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class EntityHelper {
    /** Puts the item into the player's inventory. */
    public static boolean autoequip(ItemStack stack, EntityPlayer player) {
        return player.mainInventory.add(stack);
    }
}
