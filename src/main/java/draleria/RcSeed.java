package draleria;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import net.minecraftforge.fml.common.asm.transformers.deobf.FMLDeobfuscatingRemapper;

/**
 * 按 chunk 生成随机源：
 *   new Random(chunkPos.x * 341873128712L + chunkPos.z * 132897987541L + world.getSeed())
 * 世界种子方法与 chunk 坐标字段按 SRG 名反射解析，只解析一次。
 */
public final class RcSeed {

    private RcSeed() {}

    private static Method getSeedMethod;
    private static Field fieldX;
    private static Field fieldZ;
    private static boolean resolved;

    /**
     * 为指定 chunk 生成随机源；解析失败时退回 new Random()。
     *
     * @param chunkPos ChunkPos
     * @param world    World，用于取出世界种子
     */
    public static Random forChunk(Object chunkPos, Object world) {
        try {
            // resolve caches the handles it finds on the first world and chunk classes it sees.
            // Later calls reuse them without checking the classes again.
            resolve(world, chunkPos);
            long seed = ((Number) getSeedMethod.invoke(world)).longValue();
            int cx = fieldX.getInt(chunkPos);
            int cz = fieldZ.getInt(chunkPos);
            // The long factors keep the products from overflowing int. For example, chunk (1, 2)
            // with seed 0 gives 341873128712 + 265795975082 = 607669103794.
            return new Random(cx * 341873128712L
                    + cz * 132897987541L
                    + seed);
        } catch (Throwable t) {
            // A failed resolve leaves resolved false, so the next call tries again. Meanwhile the
            // caller gets an unseeded Random, and each failure is logged.
            DraleRiaTransformer.log("  ! RcSeed.forChunk failed: " + t);
            return new Random();
        }
    }

    /**
     * synchronized so that two threads cannot resolve at once. resolved is set only after all
     * three handles are found and logged.
     */
    private static synchronized void resolve(Object world, Object chunkPos) throws Exception {
        if (resolved) return;
        getSeedMethod = findMethod(world.getClass(), "func_72905_C", 0);
        fieldX = findField(chunkPos.getClass(), "field_77276_a");
        fieldZ = findField(chunkPos.getClass(), "field_77275_b");
        if (getSeedMethod == null || fieldX == null || fieldZ == null) {
            throw new IllegalStateException("无法解析 chunk 坐标 / 世界种子，abort");
        }
        DraleRiaTransformer.log("  RC chunk seed: resolved (getSeed=" + getSeedMethod.getName()
                + ", x=" + fieldX.getName() + ", z=" + fieldZ.getName() + ")");
        resolved = true;
    }

    private static Method findMethod(Class<?> start, String srg, int params) {
        String internal = start.getName().replace('.', '/');
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterTypes().length != params) continue;
                if (srg.equals(mapMethod(internal, m)) || srg.equals(m.getName())) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    private static Field findField(Class<?> start, String srg) {
        String internal = start.getName().replace('.', '/');
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (srg.equals(mapField(internal, f)) || srg.equals(f.getName())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static String mapMethod(String internal, Method m) {
        try {
            String res = FMLDeobfuscatingRemapper
                    .INSTANCE.mapMethodName(internal, m.getName(), descOf(m));
            // Falls back to the raw name when the remapper returns null or throws, so this never
            // fails the lookup by itself.
            return res != null ? res : m.getName();
        } catch (Throwable t) {
            return m.getName();
        }
    }

    private static String mapField(String internal, Field f) {
        try {
            String res = FMLDeobfuscatingRemapper
                    .INSTANCE.mapFieldName(internal, f.getName(), descOf(f.getType()));
            return res != null ? res : f.getName();
        } catch (Throwable t) {
            return f.getName();
        }
    }

    private static String descOf(Method m) {
        // Builds a JVM method descriptor for the remapper; for example, a method taking an int and
        // returning long gives "(I)J".
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : m.getParameterTypes()) sb.append(descOf(p));
        sb.append(')').append(descOf(m.getReturnType()));
        return sb.toString();
    }

    private static String descOf(Class<?> c) {
        if (c == void.class)    return "V";
        if (c == int.class)     return "I";
        if (c == long.class)    return "J";
        if (c == float.class)   return "F";
        if (c == double.class)  return "D";
        if (c == short.class)   return "S";
        if (c == byte.class)    return "B";
        if (c == boolean.class) return "Z";
        if (c == char.class)    return "C";
        // Any other type becomes L, its slash-separated name and a semicolon; for example,
        // java.lang.String gives Ljava/lang/String;.
        return "L" + c.getName().replace('.', '/') + ";";
    }
}
