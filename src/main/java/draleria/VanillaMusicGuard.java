/*
 * Drops a vanilla music request when its lower-cased name equals the last allowed track and
 * arrives within the configured window. State is static, so all handler instances share it.
 */
package draleria;

import java.util.Locale;

import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * 原版音乐去重：开启 {@code vanillaMusicDedupe} 时，在窗口期
 * （{@code vanillaMusicDedupeSeconds}）内拦截与上一首同名的音乐播放请求。
 * 只比较小写后的声音名。
 */
public final class VanillaMusicGuard {
    private static String lastName;
    private static long lastStart;
    private static int denied;
    private static long lastLog;

    /** 提示过一次"窗口 ≤ 60s -> 拦不到"。 */
    private static boolean windowTooSmallLogged;

    @SubscribeEvent
    public void onPlaySound(PlaySoundEvent event) {
        if (!DraleRiaConfig.vanillaMusicDedupe) return;
        try {
            String name = event.getName();
            if (name == null) return;
            String lower = name.toLowerCase(Locale.ROOT);
            if (!lower.contains(":music.") && !lower.startsWith("music.")) return;

            long now = System.currentTimeMillis();
            // Values below 1 become 1 second; 30 gives 30000 ms.
            long windowMs = Math.max(1, DraleRiaConfig.vanillaMusicDedupeSeconds) * 1000L;

            // 窗口 <=60s 时连续两次同名请求拦不到，只提示一次。
            if (!windowTooSmallLogged) {
                windowTooSmallLogged = true;
                if (windowMs <= 60_000L) {
                    DraleRiaTransformer.log(
                            "  ! music dedupe window " + DraleRiaConfig.vanillaMusicDedupeSeconds
                                    + "s <= musicinterval maxinterval(60s)，连续两次同名请求拦不到"
                    );
                }
            }

            // lastStart moves only on an allowed request, so denied repeats never extend the
            // window.
            if (lower.equals(lastName) && (now - lastStart) < windowMs) {
                event.setResultSound(null);
                denied++;
                // The log is throttled to one line per 5 seconds, while the count still counts
                // every denial.
                if (now - lastLog > 5000L) {
                    lastLog = now;
                    DraleRiaTransformer.log("music dedupe: denied repeat of " + name + " (total " + denied + ")");
                }
                return;
            }

            lastName = lower;
            lastStart = now;
        } catch (Throwable t) {
            DraleRiaTransformer.log("music dedupe error: " + t);
        }
    }
}
