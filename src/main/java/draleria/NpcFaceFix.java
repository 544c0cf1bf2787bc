/*
 * Sets an entity's yaw, head yaw and body yaw, together with their previous-tick copies, to one
 * angle by writing each float field through reflection. Fields are looked up by SRG name on every
 * call, and any that are missing or fail to write are skipped.
 */
package draleria;

import java.lang.reflect.Field;

/**
 * 把实体的各个朝向字段统一钳到给定的偏航角。
 * 字段按 SRG 名在类层次中查找；找不到或写入失败的字段直接跳过。
 */
public final class NpcFaceFix {

    // 要钳住的朝向字段（SRG 名）。
    private static final String[] FIELDS = {
            "field_70177_z",    // rotationYaw
            "field_70126_B",    // prevRotationYaw
            "field_70759_as",   // rotationYawHead
            "field_70758_at",   // prevRotationYawHead
            "field_70761_aq",   // renderYawOffset
            "field_70760_ar"    // prevRenderYawOffset
    };

    private NpcFaceFix() {}

    /** 把 target 上的每个朝向字段设为 yaw。 */
    public static void apply(Object target, float yaw) {
        if (target == null) return;
        for (String name : FIELDS) {
            try {
                Field f = find(target.getClass(), name);
                if (f == null) continue;
                f.setAccessible(true);
                f.setFloat(target, yaw);
            } catch (Throwable ignored) { /* 钳字段失败绝不影响原方法 */ }
        }
    }

    private static Field find(Class<?> cls, String name) {
        // Walks from the runtime class up through every superclass, so a field declared on a base
        // class is still found from a subclass.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try { return c.getDeclaredField(name); } catch (NoSuchFieldException ignored) { /* next */ }
        }
        return null;
    }
}
