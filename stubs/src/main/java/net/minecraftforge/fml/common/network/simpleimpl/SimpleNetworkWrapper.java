// Stand-in for FML's SimpleNetworkWrapper. There is one machine here: a packet sent to the local
// client, or by it to the server, is written to a real netty ByteBuf, read back into a new packet
// and handed to the handler registered for it on that side; a handler's reply goes back the other way.
package net.minecraftforge.fml.common.network.simpleimpl;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.relauncher.Side;

public class SimpleNetworkWrapper {
    public final String name;
    private final Map<Class<?>, IMessageHandler<IMessage, ?>> clientHandlers = new HashMap<Class<?>, IMessageHandler<IMessage, ?>>();
    private final Map<Class<?>, IMessageHandler<IMessage, ?>> serverHandlers = new HashMap<Class<?>, IMessageHandler<IMessage, ?>>();

    public SimpleNetworkWrapper(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> type, int discriminator, Side side) {
        try {
            (side == Side.CLIENT ? clientHandlers : serverHandlers)
                    .put(type, (IMessageHandler<IMessage, ?>) handler.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reaches the local client when its player is in that dimension. */
    public void sendToDimension(IMessage message, int dimensionId) {
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (player != null && player.field_71093_bK == dimensionId) deliver(message, Side.CLIENT);
    }

    public void sendTo(IMessage message, EntityPlayer player) {
        deliver(message, Side.CLIENT);
    }

    /** Sent by the local client's player. */
    public void sendToServer(IMessage message) {
        deliver(message, Side.SERVER);
    }

    private void deliver(IMessage message, Side side) {
        IMessageHandler<IMessage, ?> h = (side == Side.CLIENT ? clientHandlers : serverHandlers).get(message.getClass());
        if (h == null) return;
        try {
            ByteBuf buf = Unpooled.buffer();
            message.toBytes(buf);
            IMessage copy = message.getClass().getDeclaredConstructor().newInstance();
            copy.fromBytes(buf);
            IMessage reply = h.onMessage(copy, new MessageContext(side,
                    side == Side.SERVER ? Minecraft.func_71410_x().field_71439_g : null));
            if (reply != null) deliver(reply, side == Side.SERVER ? Side.CLIENT : Side.SERVER);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
