// Stand-in for Minecraft's EntityPlayer: a player in a world with an inventory.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class EntityPlayer extends EntityLivingBase {
    /** The main inventory: what the player carries besides hands and baubles. */
    public final List<ItemStack> mainInventory = new ArrayList<ItemStack>();

    public EntityPlayer(World world) {
        super(world);
    }
}
