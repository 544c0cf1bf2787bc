/*
 * Lets primitive Iki and Lum parasites become their adapted forms once their kill count passes the
 * configured threshold, by calling SRParasites' spawn routine through reflection. On the first
 * call to tryEvolve, init resolves every field, method and class pair, and state records whether
 * that worked. After that, each call does one map lookup and returns at once for other entity
 * classes. A failure anywhere, whether in resolving or in the evolve call itself, sets state to -1
 * and silences the class from then on.
 */
package draleria;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Iki / Lum（Primitive）击杀阈值进化的反射分支驱动。
 *
 * 服务端每 20 tick 检查一次：
 *     killcount > SRPConfig.adaptedKills && ParasiteEventEntity.canSpawnNext
 *     → ParasiteEventEntity.spawnNext(this, adapted, true, true)
 *
 * 首次调用时解析出 (primitive 类名 → adapted 类) 映射和所需的反射句柄。
 * 关闭配置时不做任何事；任何 Throwable 都会让本类永久降级为 no-op 并打一次日志。
 */
public final class ParasiteEvolve {

    private ParasiteEvolve() {}

    // 0=未解析 1=就绪 -1=放弃(降级 no-op)
    private static int state;
    private static Field worldField;
    private static Field remoteField;     // World.isRemote  (SRG: field_72995_K)
    private static Field ticksField;      // Entity.ticksExisted (SRG: field_70173_aa)
    private static Field killField;       // EntityParasiteBase.killcount
    private static Field adaptedKillsField;// SRPConfig.adaptedKills
    private static Field canSpawnNextField;// ParasiteEventEntity.canSpawnNext
    private static Method spawnNextMethod;
    private static Class<?> worldClass;
    /**
     * Keyed by exact runtime class name, so a subclass of EntityIki or EntityLum finds no entry
     * and is ignored.
     */
    private static final Map<String, Class<?>> ADAPTED = new HashMap<>(); // iki/lum 类名 → adapted 类

    private static final String[][] PAIRS = {
            {"entity.monster.primitive.EntityIki", "entity.monster.adapted.EntityIkiAdapted"},
            {"entity.monster.primitive.EntityLum", "entity.monster.adapted.EntityLumAdapted"}
    };

    public static void tryEvolve(Object entity) {
        if (!DraleRiaConfig.primitiveEvolveFix) return;
        if (state == -1 || entity == null) return;
        try {
            // init sets state to 1 only as its last step. If it throws, the catch below sets -1,
            // so resolution is attempted once.
            if (state == 0) { init(); if (state != 1) return; }

            Class<?> adaptedCls = ADAPTED.get(entity.getClass().getName());
            if (adaptedCls == null) return;            // 不是 Iki/Lum 直接返回（热路径只做一次 map.get）

            Object world = worldField.get(entity);
            if (world == null) return;
            if (Boolean.TRUE.equals(remoteField.get(world))) return;   // !world.isRemote
            // ticksExisted 40 passes and 41 returns here, so the remaining checks and the spawn
            // run at most once every 20 ticks per entity.
            if ((ticksField.getInt(entity) % 20) != 0) return;         // 每 20 tick 一次
            // Both values are read as double, so an integer field is widened. With adaptedKills
            // 10, a killcount of 10 returns here and 11 goes on to evolve.
            if (killField.getDouble(entity) <= adaptedKillsField.getDouble(null)) return;
            if (!canSpawnNextField.getBoolean(null)) return;

            // The adapted entity is built through its public constructor that takes a World, then
            // passed with the original entity to spawnNext.
            Object adult = adaptedCls.getConstructor(worldClass).newInstance(world);
            spawnNextMethod.invoke(null, entity, adult, Boolean.TRUE, Boolean.TRUE); // spawnNext(this, adult, true, true)
        } catch (Throwable t) {
            state = -1;
            DraleRiaTransformer.log("  ! ParasiteEvolve 关闭：" + t);
        }
    }

    private static void init() throws Exception {
        Class<?> parasiteBase = Class.forName("com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase");
        worldClass = Class.forName("net.minecraft.world.World");
        Class<?> entCls = Class.forName("net.minecraft.entity.Entity");

        worldField = field(entCls, "field_70170_p");          // Entity.world
        remoteField = field(worldClass, "field_72995_K");       // World.isRemote
        ticksField = field(entCls, "field_70173_aa");         // Entity.ticksExisted
        killField = field(parasiteBase, "killcount");         // EntityParasiteBase.killcount

        Class<?> cfg = Class.forName("com.dhanantry.scapeandrunparasites.util.config.SRPConfig");
        adaptedKillsField = cfg.getField("adaptedKills");

        Class<?> evt = Class.forName("com.dhanantry.scapeandrunparasites.util.ParasiteEventEntity");
        canSpawnNextField = evt.getField("canSpawnNext");
        spawnNextMethod = evt.getMethod("spawnNext", parasiteBase, parasiteBase, boolean.class, boolean.class);

        for (String[] p : PAIRS) {
            Class<?> primitive = Class.forName("com.dhanantry.scapeandrunparasites." + p[0]);
            Class<?> adaptedCls = Class.forName("com.dhanantry.scapeandrunparasites." + p[1]);
            ADAPTED.put(primitive.getName(), adaptedCls);
        }
        state = 1;
        DraleRiaTransformer.log("  ParasiteEvolve: Iki/Lum 进化分支已接管（击杀数 > adaptedKills 时进化）");
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Class<?> c = cls;
        // The search stops before Object and makes the found field accessible. A name absent from
        // the whole chain throws NoSuchFieldException, which aborts init.
        while (c != null && c != Object.class) {
            try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f; }
            catch (NoSuchFieldException ignored) { c = c.getSuperclass(); }
        }
        throw new NoSuchFieldException(name);
    }
}
