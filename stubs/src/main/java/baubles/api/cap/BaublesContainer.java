// Stand-in for Baubles' BaublesContainer: the seven typed bauble slots of a player.
package baubles.api.cap;

import baubles.api.BaubleType;
import baubles.api.IBauble;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public class BaublesContainer extends ItemStackHandler implements IBaublesItemHandler {
    private static final BaubleType[] SLOTS = {BaubleType.AMULET, BaubleType.RING, BaubleType.RING,
        BaubleType.BELT, BaubleType.HEAD, BaubleType.BODY, BaubleType.CHARM};

    public BaublesContainer() {
        super(SLOTS.length);
    }

    @Override
    public boolean isItemValidForSlot(int slot, ItemStack stack, EntityLivingBase player) {
        if (stack.func_190926_b() || !(stack.func_77973_b() instanceof IBauble)) return false;
        BaubleType type = ((IBauble) stack.func_77973_b()).getBaubleType(stack);
        // Unlike Baubles, which also asks the bauble's canEquip, only the type and slot are
        // checked here.
        return type == BaubleType.TRINKET || type == SLOTS[slot];
    }
}
