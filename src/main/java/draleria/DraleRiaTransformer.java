/*
 * Receives each class passed through transformers, converts its name to slash-separated internal
 * form and hands the bytes to SRPPatcher.patch; on any failure the original bytes are returned
 * unchanged.
 */
package draleria;

import net.minecraft.launchwrapper.IClassTransformer;

/**
 * ASM 入口转发：Forge 调用本类的 transform，本类立即 delegate 到 {@link SRPPatcher}
 * 做按类名分派的 ASM 修补。日志统一打 [MirasiteDraleRia] 前缀。
 */
public class DraleRiaTransformer implements IClassTransformer {

    public static void log(String msg) {
        System.err.println("[MirasiteDraleRia] " + msg);
    }

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null) return null;
        String cls;
        try {
            // The transformed name is preferred, so for example net.minecraft.world.World becomes
            // net/minecraft/world/World.
            String key = transformedName != null ? transformedName : name;
            if (key == null) return bytes;
            cls = key.replace('.', '/');
        } catch (Throwable t) {
            return bytes;
        }

        try {
            return SRPPatcher.patch(cls, bytes);
        } catch (Throwable t) {
            log("transformer error on " + cls + " -> " + t);
            return bytes;
        }
    }
}
