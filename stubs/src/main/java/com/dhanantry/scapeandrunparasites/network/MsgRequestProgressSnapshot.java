// Stand-in for SRParasites' MsgRequestProgressSnapshot: a client asks the server for a progress
// snapshot (no payload); the server answers the sending player with its dimension and that
// dimension's evolution phase from SRPSaveData, and the answer fills CurrentProgressClientCache.
package com.dhanantry.scapeandrunparasites.network;

import com.dhanantry.scapeandrunparasites.bestiary.client.gui.CurrentProgressClientCache;
import com.dhanantry.scapeandrunparasites.world.SRPSaveData;
import io.netty.buffer.ByteBuf;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public class MsgRequestProgressSnapshot implements IMessage {
    @Override
    public void fromBytes(ByteBuf buf) {
    }

    @Override
    public void toBytes(ByteBuf buf) {
    }

    /** Server side: the answer goes back to the sender. */
    public static class Handler implements IMessageHandler<MsgRequestProgressSnapshot, Snapshot> {
        @Override
        public Snapshot onMessage(MsgRequestProgressSnapshot msg, MessageContext ctx) {
            int dim = ctx.player.field_71093_bK;
            World world = FMLCommonHandler.instance().getMinecraftServerInstance().func_71218_a(dim);
            return new Snapshot(dim, SRPSaveData.get(world, 88).getEvolutionPhase(dim));
        }
    }

    /** The server's answer. */
    public static class Snapshot implements IMessage {
        private int dimension;
        private int phase;

        public Snapshot() {
        }

        Snapshot(int dimension, int phase) {
            this.dimension = dimension;
            this.phase = phase;
        }

        @Override
        public void fromBytes(ByteBuf buf) {
            dimension = buf.readInt();
            phase = buf.readInt();
        }

        @Override
        public void toBytes(ByteBuf buf) {
            buf.writeInt(dimension);
            buf.writeInt(phase);
        }

        /** Client side. */
        public static class Handler implements IMessageHandler<Snapshot, IMessage> {
            @Override
            public IMessage onMessage(Snapshot msg, MessageContext ctx) {
                CurrentProgressClientCache.dimension = msg.dimension;
                CurrentProgressClientCache.phase = msg.phase;
                CurrentProgressClientCache.hasData = true;
                return null;
            }
        }
    }
}
