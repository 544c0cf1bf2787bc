/*
 * Registers one channel named by the mod id, with SrpEventSyncPacket as discriminator 0, and
 * offers per-dimension sending to SrpEventBroadcaster. The channel's sendToDimension method is
 * found by reflection, and ready() reports whether both the channel and that method exist.
 */
package draleria;

import java.lang.reflect.Method;

import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

/**
 * 自建 SimpleNetworkWrapper 通道 + 按维度单播。
 */
public final class SrpNet {

    private SrpNet() {
    }

    private static SimpleNetworkWrapper channel;
    private static Method sendToDimension;
    /**
     * Set before the attempt, so init runs at most once even when registration fails.
     */
    private static boolean initTried;

    public static void init() {
        if (channel != null || initTried) return;
        initTried = true;
        try {
            channel = NetworkRegistry.INSTANCE
                    .newSimpleChannel(DraleRiaMod.MODID);
            channel.registerMessage(SrpEventSyncPacket.Handler.class,
                    SrpEventSyncPacket.class, 0, Side.CLIENT);

            // Picks the first public method named sendToDimension whose parameters are an IMessage
            // subtype and an int. If none matches, the channel stays registered but ready()
            // returns false.
            for (Method m : channel.getClass().getMethods()) {
                if (!"sendToDimension".equals(m.getName())) continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 2
                        && IMessage.class.isAssignableFrom(p[0])
                        && p[1] == int.class) {
                    sendToDimension = m;
                    break;
                }
            }
            DraleRiaTransformer.log("  SrpNet: 通道已注册（sendToDimension "
                    + (sendToDimension != null) + "）");
        } catch (Throwable t) {
            // Both handles are cleared so that ready() reports false after a partial setup.
            channel = null;
            sendToDimension = null;
            DraleRiaTransformer.log("  ! SrpNet 注册失败（联机面板退回只显示阶段）：" + t);
        }
    }

    public static boolean ready() {
        return channel != null && sendToDimension != null;
    }

    /**
     * Does nothing when not ready or when packet is null; errors thrown by the send are swallowed.
     */
    public static void sendToDimension(SrpEventSyncPacket packet, int dimension) {
        if (channel == null || sendToDimension == null || packet == null) return;
        try {
            sendToDimension.invoke(channel, packet, dimension);
        } catch (Throwable ignored) {
        }
    }
}
