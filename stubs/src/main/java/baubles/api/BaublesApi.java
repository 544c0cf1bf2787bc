// Stand-in for Baubles' BaublesApi: hands out each player's bauble slots.
package baubles.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import baubles.api.cap.BaublesContainer;
import baubles.api.cap.IBaublesItemHandler;
import net.minecraft.entity.player.EntityPlayer;

public class BaublesApi {
    private static final Map<UUID, BaublesContainer> HANDLERS = new HashMap<UUID, BaublesContainer>();

    /**
     * Unlike Baubles' player capability, slots here sit in a static map by UUID.
     */
    public static IBaublesItemHandler getBaublesHandler(EntityPlayer player) {
        BaublesContainer c = HANDLERS.get(player.func_110124_au());
        if (c == null) HANDLERS.put(player.func_110124_au(), c = new BaublesContainer());
        return c;
    }
}
