/*
 * Unsticks entities that hang in the air: each tick call watches the entity's y position, and once
 * it has changed by at most STILL_EPSILON per tick for STUCK_TICKS ticks, a flag is written into
 * the entity's data and its vertical motion is forced downward from then on. Field and method
 * handles are resolved once through the Forge remapper, from the class of the first entity seen,
 * and shared by all later calls. Any failure sets failed and turns the handling off for the rest
 * of the run.
 */
package draleria;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraftforge.fml.common.asm.transformers.deobf.FMLDeobfuscatingRemapper;

public final class MeteorFix {
    /**
     * Number of still ticks, after the one that first recorded the position, before an entity
     * counts as stuck.
     */
    private static final int STUCK_TICKS = 20;
    private static final double STILL_EPSILON = 0.02D;
    /**
     * Downward speed applied to flagged entities; faster falls are left alone.
     */
    private static final double FALL_MOTION = -1.2D;
    private static final String FLAG = "draleria_falling";

    private static Field fPosY;
    private static Field fMotionY;
    private static Method mGetEntityData;
    private static Method mSetBoolean;
    private static Method mGetBoolean;
    private static boolean resolved;
    private static boolean failed;

    // last y position and number of ticks it stayed still
    private static final Map<Object, double[]> LAST = new WeakHashMap<Object, double[]>();

    private MeteorFix() {
    }

    public static void tick(Object entity) {
        // Once set, failed is never cleared, so one error stops all handling.
        if (failed) {
            return;
        }
        try {
            if (!resolved) {
                resolve(entity.getClass());
            }
            // The flag lives in the entity's data compound, not in LAST, so a flagged entity keeps
            // being pushed down after its LAST entry is removed.
            if (hasFlag(entity)) {
                // Only motion above -1.2 is changed: -0.5 or an upward 0.3 becomes -1.2, while
                // -2.0 is kept.
                if (fMotionY.getDouble(entity) > FALL_MOTION) {
                    fMotionY.setDouble(entity, FALL_MOTION);
                }
                return;
            }
            double y = fPosY.getDouble(entity);
            double[] previous = LAST.get(entity);
            // Movement is measured against the previous tick's y, not the first one, so a steady
            // drift of 0.01 per tick still counts as standing still.
            if (previous == null || Math.abs(y - previous[0]) > STILL_EPSILON) {
                LAST.put(entity, new double[]{y, 0});
                return;
            }
            previous[0] = y;
            previous[1] += 1;
            // Example: at a constant y the first call stores a count of 0, and the 20th call after
            // it reaches 20 and flags the entity.
            if (previous[1] >= STUCK_TICKS) {
                setFlag(entity);
                fMotionY.setDouble(entity, FALL_MOTION);
                DraleRiaTransformer.log("  meteor 判定卡住并开始下发落 (y="
                    + String.format("%.1f", y) + ")");
                LAST.remove(entity);
            }
        } catch (Throwable ex) {
            failed = true;
            DraleRiaTransformer.log("  ! MeteorFix 失败，本局不再处理: " + ex);
        }
    }

    private static boolean hasFlag(Object entity) throws Exception {
        Object data = mGetEntityData.invoke(entity);
        Object value = mGetBoolean.invoke(data, FLAG);
        return Boolean.TRUE.equals(value);
    }

    private static void setFlag(Object entity) throws Exception {
        Object data = mGetEntityData.invoke(entity);
        mSetBoolean.invoke(data, FLAG, Boolean.TRUE);
    }

    private static synchronized void resolve(Class<?> entityType) throws Exception {
        if (resolved) {
            return;
        }
        // Handles come from the first entity's class; later entities of other classes reuse them,
        // and an access that fails there lands in the catch in tick.
        fPosY = findField(entityType, "field_70163_u");
        fMotionY = findField(entityType, "field_70181_x");
        if (fPosY == null || fMotionY == null) {
            throw new IllegalStateException("找不到 posY/motionY 字段");
        }
        mGetEntityData = entityType.getMethod("getEntityData");
        Class<?> nbt = Class.forName("net.minecraft.nbt.NBTTagCompound");
        mSetBoolean = findMethodOn(nbt, "func_74757_a", new Class<?>[]{String.class, boolean.class});
        mGetBoolean = findMethodOn(nbt, "func_74767_n", new Class<?>[]{String.class});
        if (mGetEntityData == null || mSetBoolean == null || mGetBoolean == null) {
            throw new IllegalStateException("找不到 NBT 读写方法");
        }
        DraleRiaTransformer.log("  meteor: 已接管 (posY=" + fPosY.getName()
            + ", motionY=" + fMotionY.getName()
            + ", nbt=" + mSetBoolean.getName() + "/" + mGetBoolean.getName() + ")");
        // resolved is set only after every lookup succeeded, so a throw above leaves it false.
        resolved = true;
    }

    private static Method findMethodOn(Class<?> owner, String srgOrName, Class<?>[] params) {
        String ownerInternal = owner.getName().replace('.', '/');
        Class<?> c = owner;
        while (c != null && c != Object.class) {
            // Declared methods of the class and its superclasses are scanned, non-public included;
            // a method matches when the parameter count agrees and either its remapped or its raw
            // name equals srgOrName.
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterTypes().length != params.length) {
                    continue;
                }
                String mapped;
                try {
                    // The descriptor passed holds only the parameter list, for example
                    // (Ljava/lang/String;Z) for String and boolean; a remapper failure falls back
                    // to the raw name.
                    mapped = FMLDeobfuscatingRemapper.INSTANCE
                        .mapMethodName(ownerInternal, m.getName(), descOf(params));
                } catch (Throwable ex) {
                    mapped = m.getName();
                }
                if (srgOrName.equals(mapped) || srgOrName.equals(m.getName())) {
                    m.setAccessible(true);
                    return m;
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    private static Field findField(Class<?> owner, String srgOrName) {
        String ownerInternal = owner.getName().replace('.', '/');
        Class<?> c = owner;
        while (c != null && c != Object.class) {
            // Same scan as findMethodOn over declared fields, with the field type's descriptor,
            // such as Ljava/lang/String; for a String field.
            for (Field f : c.getDeclaredFields()) {
                String mapped;
                try {
                    mapped = FMLDeobfuscatingRemapper.INSTANCE
                        .mapFieldName(ownerInternal, f.getName(), descOf(f.getType()));
                } catch (Throwable ex) {
                    mapped = f.getName();
                }
                if (srgOrName.equals(mapped) || srgOrName.equals(f.getName())) {
                    f.setAccessible(true);
                    return f;
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    private static String descOf(Class<?>[] params) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : params) {
            sb.append(descOf(p));
        }
        return sb.append(')').toString();
    }

    private static String descOf(Class<?> t) {
        // Primitive types map to their one-letter JVM codes; any other type becomes L, the
        // slash-separated class name and a semicolon.
        if (t == double.class) return "D";
        if (t == float.class) return "F";
        if (t == int.class) return "I";
        if (t == long.class) return "J";
        if (t == boolean.class) return "Z";
        if (t == short.class) return "S";
        if (t == byte.class) return "B";
        if (t == char.class) return "C";
        if (t == void.class) return "V";
        return "L" + t.getName().replace('.', '/') + ';';
    }
}
