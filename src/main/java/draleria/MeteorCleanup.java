/*
 * Tells whether a block state is vegetation to strip: a minecraft snow_layer, or, when
 * harvestcraft is present, a harvestcraft block whose path starts with pam. Everything answers
 * false unless meteorFloatingDecorFix is set, and any failure also answers false.
 */
package draleria;

import java.lang.reflect.Method;

public final class MeteorCleanup {
    private static Method mGetBlock;
    private static Method mGetName;

    private MeteorCleanup() {
    }

    public static boolean isExtraVegetation(Object state) {
        if (!DraleRiaConfig.meteorFloatingDecorFix || state == null) {
            return false;
        }
        try {
            Object block = blockOf(state);
            if (block == null) {
                return false;
            }
            Object rl = nameOf(block);
            if (rl == null) {
                return false;
            }
            String text = String.valueOf(rl);
            int colon = text.indexOf(':');
            // The name text is split at the first colon: minecraft:snow_layer gives namespace
            // minecraft and path snow_layer, while text without a colon gets an empty namespace,
            // which matches no rule.
            String namespace = colon >= 0 ? text.substring(0, colon) : "";
            String path = colon >= 0 ? text.substring(colon + 1) : text;
            if ("minecraft".equals(namespace)) {
                return "snow_layer".equals(path);
            }
            if ("harvestcraft".equals(namespace)) {
                return DraleRiaConfig.harvestcraftPresent && path.startsWith("pam");
            }
            return false;
        } catch (Throwable ex) {
            return false;
        }
    }

    private static Object blockOf(Object state) throws Exception {
        // The block getter is found once from the first state's class and reused for all later
        // states; invoking it on an unrelated class throws and isExtraVegetation returns false.
        if (mGetBlock == null) {
            for (Method m : state.getClass().getMethods()) {
                if (m.getParameterTypes().length == 0
                    && m.getReturnType().getName().equals("net.minecraft.block.Block")) {
                    mGetBlock = m;
                    break;
                }
            }
        }
        return mGetBlock == null ? null : mGetBlock.invoke(state);
    }

    private static Object nameOf(Object block) {
        try {
            // Cached the same way as in blockOf: the first no-arg public method returning a
            // ResourceLocation on the first block's class.
            if (mGetName == null) {
                for (Method m : block.getClass().getMethods()) {
                    if (m.getParameterTypes().length == 0
                        && m.getReturnType().getName().equals("net.minecraft.util.ResourceLocation")) {
                        mGetName = m;
                        break;
                    }
                }
            }
            return mGetName == null ? null : mGetName.invoke(block);
        } catch (Throwable ex) {
            return null;
        }
    }
}
