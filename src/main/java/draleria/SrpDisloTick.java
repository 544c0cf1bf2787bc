/*
 * Counts server world ticks separately for each dimension. Every disloSeconds seconds' worth of
 * ticks, it asks SRParasites' save data to reduce that dimension's code cooldowns by the same
 * number of seconds. tick receives the event as a plain Object and reads its world and phase by
 * reflection, while init resolves the handles once. Errors are logged at most three times, and the
 * fourth failing call switches the class off.
 */
package draleria;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 按维度的 dislo 计时器。
 *
 * 每个维度每 disloSeconds 秒（按 tick 计数）调用一次
 * SRPSaveData.reduceCodesCooldown(dim, disloSeconds, world)。
 */
public final class SrpDisloTick {

    private static final String SAVE_DATA    = "com.dhanantry.scapeandrunparasites.world.SRPSaveData";
    private static final String CONFIG_SYSTEMS = "com.dhanantry.scapeandrunparasites.util.config.SRPConfigSystems";

    private SrpDisloTick() {}

    private static Method mSaveGet;
    private static Method mReduce;
    private static Field  fDisloSeconds;
    private static Method mGetDimension;
    private static Field  fWorldProvider;
    private static boolean initTried;
    private static boolean broken;
    private static int logged;

    /** 按维度计数器。 */
    private static final Map<Integer, Integer> COUNTERS = new HashMap<Integer, Integer>();

    public static void tick(Object event) {
        if (broken) return;
        try {
            if (!init()) return;
            if (!isStartPhase(event)) return;
            Object world = field(event, "world");
            if (world == null) return;
            Object remote = field(world, "field_72995_K");   // World.isRemote
            if (Boolean.TRUE.equals(remote)) return;
            int dim = dimensionOf(world);
            // disloSeconds is reread on every call, so a change takes effect at once, and a value
            // of 0 or less skips reduction.
            int threshold = 20 * fDisloSeconds.getInt(null);
            if (threshold <= 0) return;
            Integer prev = COUNTERS.get(dim);
            int c = (prev == null ? 0 : prev) + 1;
            // With disloSeconds 30 the threshold is 600. Calls 1 to 599 store the count, and the
            // 600th resets it to 0 and falls through to reduce by 30.
            if (c < threshold) { COUNTERS.put(dim, c); return; }
            COUNTERS.put(dim, 0);

            Object data = mSaveGet.invoke(null, world, 88);   // SRPSaveData.get(world, 88)
            if (data == null) return;
            int amount = fDisloSeconds.getInt(null);
            mReduce.invoke(data, dim, amount, world);         // reduceCodesCooldown(dim, seconds, world)
        } catch (Throwable t) {
            // logged goes to 1, 2 and 3 on the first three failures, each of which is logged. The
            // fourth failure logs nothing, raises logged to 4 and sets broken.
            if (logged++ < 3) DraleRiaTransformer.log("  ! SrpDisloTick 失败: " + t);
            if (logged > 3) broken = true;
        }
    }

    private static boolean isStartPhase(Object event) {
        try {
            Object phase = field(event, "phase");
            // A missing phase field yields null and returns false. If reading the phase throws,
            // the event is treated as a start phase.
            return phase != null && "START".equals(String.valueOf(phase));
        } catch (Throwable t) {
            return true;
        }
    }

    private static int dimensionOf(Object world) throws Exception {
        Object provider = fWorldProvider.get(world);
        // A world without a provider is counted under dimension 0.
        if (provider == null) return 0;
        return ((Number) mGetDimension.invoke(provider)).intValue();
    }

    private static boolean init() {
        // mSaveGet doubles as the ready flag, and initTried stops a failed resolution from being
        // retried on later calls.
        if (mSaveGet != null) return true;
        if (initTried) return false;
        initTried = true;
        try {
            Class<?> world    = Class.forName("net.minecraft.world.World");
            Class<?> saveData = Class.forName(SAVE_DATA);
            Class<?> cfg      = Class.forName(CONFIG_SYSTEMS);
            Class<?> worldPro = Class.forName("net.minecraft.world.WorldProvider");
            mSaveGet       = saveData.getMethod("get", world, int.class);
            mReduce        = saveData.getMethod("reduceCodesCooldown", int.class, int.class, world);
            fDisloSeconds  = cfg.getField("disloSeconds");
            fWorldProvider = world.getField("field_73011_w");           // World.provider
            mGetDimension  = worldPro.getMethod("getDimension");
            DraleRiaTransformer.log("  SrpDisloTick ready（按维度分别计时）");
            return true;
        } catch (Throwable t) {
            broken = true;
            DraleRiaTransformer.log("  ! SrpDisloTick 初始化失败: " + t);
            return false;
        }
    }

    private static Object field(Object obj, String name) {
        Class<?> c = obj.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(obj);
            } catch (Throwable ignored) {}
            c = c.getSuperclass();
        }
        return null;
    }
}
