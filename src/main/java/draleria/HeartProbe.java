/*
 * Logs an entity's health, max health, absorption and hurt-resistance timer, at most once every
 * two seconds. The reflection handles are looked up once, from the class of the first entity that
 * passes the rate limit, and reused for every later entity. Handles that were not found print as
 * "?".
 */
package draleria;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 诊断探针：限频打印实体的血量、最大血量、无敌帧与吸收量。
 * 纯观察，不改任何逻辑。
 */
public final class HeartProbe {
    private HeartProbe() {}

    /** 总调用次数（含未打印的）。 */
    private static int calls;
    /** 上次打印的 System.currentTimeMillis，用于限频。 */
    private static long lastLog;

    private static Method getHealth, getMaxHealth, getAbsorption;
    private static Field hurtResistantTime;
    private static boolean initTried;

    public static void log(Object entity) {
        try {
            if (entity == null) return;
            calls++;
            long now = System.currentTimeMillis();
            // 限频 2 秒一行，避免刷屏。
            if (now - lastLog < 2000L) return;
            lastLog = now;
            init(entity.getClass());
            Object h = getHealth == null ? "?" : getHealth.invoke(entity);
            Object mx = getMaxHealth == null ? "?" : getMaxHealth.invoke(entity);
            Object abs = getAbsorption == null ? "?" : getAbsorption.invoke(entity);
            Object hurt = hurtResistantTime == null ? "?" : hurtResistantTime.get(entity);
            DraleRiaTransformer.log("[HeartProbe] health=" + h + " max=" + mx
                    + " hurtResistant=" + hurt + " absorption=" + abs);
        } catch (Throwable t) {
            // Errors are logged only while fewer than four calls have been counted, and
            // rate-limited calls count too.
            if (calls < 4) DraleRiaTransformer.log("[HeartProbe] 读取失败: " + t);
        }
    }

    private static void init(Class<?> cls) {
        // initTried is set before the lookups, so a failed or partial init is never retried.
        if (initTried) return;
        initTried = true;
        try {
            // 按 SRG 名沿继承链查找
            getHealth = findMethod(cls, "func_110143_aJ");        // getHealth()
            getMaxHealth = findMethod(cls, "func_110138_aP");     // getMaxHealth()
            getAbsorption = findMethod(cls, "func_110139_bj");    // getAbsorptionAmount()
            hurtResistantTime = findField(cls, "field_70172_ad"); // hurtResistantTime
            DraleRiaTransformer.log("[HeartProbe] 初始化: health=" + (getHealth != null)
                    + " max=" + (getMaxHealth != null) + " absorb=" + (getAbsorption != null)
                    + " hurt=" + (hurtResistantTime != null));
        } catch (Throwable t) {
            DraleRiaTransformer.log("[HeartProbe] 初始化失败: " + t);
        }
    }

    /**
     * Searches declared methods up the superclass chain and opens the first no-arg match, so
     * private and inherited methods are found.
     */
    private static Method findMethod(Class<?> cls, String name) {
        Class<?> c = cls;
        while (c != null) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 0) {
                    m.setAccessible(true);
                    return m;
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    /**
     * Same chain walk for fields. The first field with a matching name is opened and returned,
     * whatever its type.
     */
    private static Field findField(Class<?> cls, String name) {
        Class<?> c = cls;
        while (c != null) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }
}
