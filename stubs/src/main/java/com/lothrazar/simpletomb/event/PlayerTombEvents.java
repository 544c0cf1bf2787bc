// Stand-in for SimpleTomb's PlayerTombEvents: on a player's death, moves the items, the offhand
// and the baubles into a tomb at the death spot.
package com.lothrazar.simpletomb.event;

import baubles.api.BaublesApi;
import baubles.api.cap.IBaublesItemHandler;
import com.lothrazar.simpletomb.block.TileEntityTomb;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public class PlayerTombEvents {
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();
        TileEntityTomb tomb = new TileEntityTomb();
        int slot = 0;
        for (ItemStack s : player.mainInventory) tomb.inventory.setStackInSlot(slot++, s);
        player.mainInventory.clear();
        if (!player.func_184592_cb().func_190926_b()) {
            tomb.inventory.setStackInSlot(slot++, player.func_184592_cb());
            player.func_184611_a(EnumHand.OFF_HAND, ItemStack.field_190927_a);
        }
        IBaublesItemHandler baubles = BaublesApi.getBaublesHandler(player);
        for (int i = 0; i < baubles.getSlots(); i++) {
            if (baubles.getStackInSlot(i).func_190926_b()) continue;
            tomb.inventory.setStackInSlot(slot++, baubles.getStackInSlot(i));
            baubles.setStackInSlot(i, ItemStack.field_190927_a);
        }
        tomb.initTombstoneOwner(player);
        player.field_70170_p.setTileEntity(player.func_180425_c(), tomb);
    }
}
