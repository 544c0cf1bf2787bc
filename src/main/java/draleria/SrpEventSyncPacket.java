/*
 * Carries one dimension's active slot data from server to client and defines the byte layout both
 * sides share, so toBytes and fromBytes must keep the same field order. The Handler passes the
 * decoded arrays to SrpStatusHud.acceptSync.
 */
package draleria;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * 服务器 → 客户端（单播到某一维度的玩家）：
 *   int dimension            单播目标维度
 *   int phase                当前进化阶段
 *   int count                生效的扰动数量（<= 30）
 *   [byte slot][byte level][int seconds] × count
 */
public class SrpEventSyncPacket implements IMessage {

    /**
     * Caps count on both ends; since count travels as one byte, this also keeps it below 128.
     */
    private static final int MAX_SLOTS = 30;

    public int dimension;
    public int phase;
    public int count;
    public int[] ids = new int[0];
    public int[] levels = new int[0];
    public int[] seconds = new int[0];

    /**
     * SimpleNetworkWrapper creates incoming messages through this no-argument constructor before
     * calling fromBytes.
     */
    public SrpEventSyncPacket() {
    }

    public SrpEventSyncPacket(int dimension, int phase, int[] ids, int[] levels, int[] seconds) {
        this.dimension = dimension;
        this.phase = phase;
        this.ids = ids != null ? ids : new int[0];
        this.levels = levels != null ? levels : new int[0];
        this.seconds = seconds != null ? seconds : new int[0];
        // count is taken from ids only and capped at 30. levels and seconds must be at least that
        // long, or toBytes will fail.
        this.count = Math.min(this.ids.length, MAX_SLOTS);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        dimension = buf.readInt();
        phase = buf.readInt();
        // A count outside 0..30 is treated as 0, so no entries are read and any remaining bytes
        // stay in the buffer.
        int n = buf.readByte();
        if (n < 0 || n > MAX_SLOTS) n = 0;
        count = n;
        ids = new int[n];
        levels = new int[n];
        seconds = new int[n];
        for (int i = 0; i < n; i++) {
            // readByte sign-extends, so a value written above 127, such as a level of 200, arrives
            // as -56; slot indexes 0..29 arrive unchanged.
            ids[i] = buf.readByte();
            levels[i] = buf.readByte();
            seconds[i] = buf.readInt();
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(dimension);
        buf.writeInt(phase);
        // writeByte keeps only the low 8 bits of each int written here.
        buf.writeByte(count);
        for (int i = 0; i < count; i++) {
            buf.writeByte(ids[i]);
            buf.writeByte(levels[i]);
            buf.writeInt(seconds[i]);
        }
    }

    /** 客户端处理器。 */
    public static class Handler implements IMessageHandler<SrpEventSyncPacket, IMessage> {

        @Override
        public IMessage onMessage(final SrpEventSyncPacket msg, MessageContext ctx) {
            try {
                Class<?> clsMc = Class.forName("net.minecraft.client.Minecraft");
                Object mc = clsMc.getMethod("func_71410_x").invoke(null);
                clsMc.getMethod("func_152344_a", Runnable.class).invoke(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SrpStatusHud.acceptSync(msg.dimension, msg.phase, msg.ids, msg.levels, msg.seconds);
                        } catch (Throwable ignored) {
                        }
                    }
                });
            } catch (Throwable ignored) {
            }
            return null;
        }
    }
}
