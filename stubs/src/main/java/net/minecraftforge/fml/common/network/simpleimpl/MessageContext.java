// Stand-in for FML's MessageContext: the side a packet was received on and, on the server, the
// player who sent it.
package net.minecraftforge.fml.common.network.simpleimpl;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.relauncher.Side;

public class MessageContext {
    public final Side side;
    public final EntityPlayer player;

    public MessageContext(Side side, EntityPlayer player) {
        this.side = side;
        this.player = player;
    }
}
