// Stand-in for SRParasites' MsgQlipShake: tells a grabbed player's client to shake the screen
// and, when dark is set, to darken it.
package com.dhanantry.scapeandrunparasites.network;

import io.netty.buffer.ByteBuf;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class MsgQlipShake implements IMessage {
    /** The client's screen state: ticks of shaking left, and whether it is darkened. */
    public static int shakeTicks;
    public static boolean screenDark;

    private int duration;
    private int strength;
    private boolean dark;

    public MsgQlipShake() {
    }

    public MsgQlipShake(int duration, int strength, boolean dark) {
        this.duration = duration;
        this.strength = strength;
        this.dark = dark;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        duration = buf.readInt();
        strength = buf.readInt();
        dark = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(duration);
        buf.writeInt(strength);
        buf.writeBoolean(dark);
    }

    public static class Handler implements IMessageHandler<MsgQlipShake, IMessage> {
        @Override
        public IMessage onMessage(MsgQlipShake msg, MessageContext ctx) {
            shakeTicks = msg.duration;
            screenDark = msg.dark;
            return null;
        }
    }
}
