/*
 * Client-side diagnostic that, at the end of each client tick, finds the closest seizer or
 * hi_golem entity near the local player and logs one line about the player's and mob's state.
 * Everything is reached by reflection on SRG names. tick reads the client instance and player,
 * nearestGrabber queries entities inside a box, and small helpers read fields and call no-arg
 * methods up the class chain. Each helper returns a placeholder such as "?" when its own step
 * fails. An exception that escapes tick sets a static flag that stops the probe for the rest of
 * the run.
 */
package draleria;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * 客户端诊断探针：玩家附近有 seizer / hi_golem 时，记录距离、骑乘、药水、fog、
 * 是否在水中、是否着地、双方高度与怪物碰撞箱高度。反射失败时自动关闭。
 */
public final class GrabBlackoutProbe {
    GrabBlackoutProbe() {}

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase is handled, so the probe runs once per client tick.
        if (e.phase == TickEvent.Phase.END) tick();
    }

    private static boolean disabled;   // 反射出错后置位，之后不再执行

    /**
     * While a target stays near, one line is logged every tick.
     */
    public static void tick() {
        if (disabled) return;
        try {
            Class<?> mcCls = Class.forName("net.minecraft.client.Minecraft");
            // The client instance comes from a static no-arg call, and the player is then read
            // from its public field.
            Object mc = mcCls.getMethod("func_71410_x").invoke(null);
            Field fdPlayer = mcCls.getField("field_71439_g");
            fdPlayer.setAccessible(true);
            Object player = fdPlayer.get(mc);
            // With no player or world, the method returns quietly without disabling the probe.
            if (player == null) return;
            Object world = get(player, "field_70170_p");
            if (world == null) return;

            Object mob = nearestGrabber(player, world);
            if (mob == null) return;   // 附近没有目标怪物时不输出

            StringBuilder sb = new StringBuilder("[RCProbe] grab-probe:");
            sb.append(" mob=").append(mob.getClass().getSimpleName());
            sb.append(" dist=").append(String.format("%.1f", dist(player, mob)));
            sb.append(" riding=").append(ridingName(player));
            sb.append(" potions=").append(potionNames(player));
            sb.append(" fog=").append(fogValue());
            sb.append(" inWater=").append(callBool(player, "func_70090_H"));
            sb.append(" onGround=").append(fieldBool(player, "field_70122_E"));
            // mobY and playerY read the same field, so the two values can be compared directly.
            sb.append(" mobY=").append(String.format("%.2f", num(mob, "field_70163_u")));
            sb.append(" playerY=").append(String.format("%.2f", num(player, "field_70163_u")));
            sb.append(" mobBB=").append(mobHeight(mob));

            DraleRiaTransformer.log(sb.toString());
        } catch (Throwable t) {
            // Any exception here, including a missing class, turns the probe off for good.
            disabled = true;
            DraleRiaTransformer.log("  grab-probe 关闭（" + t + "）");
        }
    }

    /** 水平 ±8、垂直 ±4 范围内最近的 srparasites:seizer / srparasites:hi_golem。无则 null。 */
    private static Object nearestGrabber(Object player, Object world) throws Exception {
        Class<?> bbCls = Class.forName("net.minecraft.util.math.AxisAlignedBB");
        double px = num(player, "field_70165_t");
        double py = num(player, "field_70163_u");
        double pz = num(player, "field_70161_v");
        // The box is 16 wide and 8 tall, centered on the player. Example: a player at y 64 covers
        // y 60 to 68.
        Object box = bbCls.getConstructor(double.class, double.class, double.class,
                double.class, double.class, double.class)
                .newInstance(px - 8, py - 4, pz - 8, px + 8, py + 4, pz + 8);
        Class<?> entCls = Class.forName("net.minecraft.entity.Entity");
        // Asks the world for entities of any Entity subclass inside the box. A result that is not
        // a List yields null.
        Object list = world.getClass().getMethod("func_72872_a", Class.class, bbCls)
                .invoke(world, entCls, box);
        if (!(list instanceof List)) return null;
        Object best = null;
        double bestD = Double.MAX_VALUE;
        for (Object e : (List<?>) list) {
            if (e == null) continue;
            String id = entityId(e);
            // Ranks targets by full 3D distance, so a mob close vertically can beat one close
            // horizontally.
            if ("srparasites:seizer".equals(id) || "srparasites:hi_golem".equals(id)) {
                double d = dist(player, e);
                // A strict less-than keeps the first of two equally distant mobs.
                if (d < bestD) { bestD = d; best = e; }
            }
        }
        return best;
    }

    private static String entityId(Object entity) {
        try {
            Object r = call(entity, "func_70022_Q");   // getEntityString
            // A failed or null id becomes an empty string, so it never matches a target id.
            return r == null ? "" : String.valueOf(r);
        } catch (Throwable ignored) { return ""; }
    }

    private static String ridingName(Object entity) {
        try {
            Object rd = call(entity, "func_184187_bx");   // getRidingEntity
            return rd == null ? "none" : rd.getClass().getSimpleName();
        } catch (Throwable t) { return "?"; }
    }

    private static String potionNames(Object entity) {
        try {
            Object ec = call(entity, "func_70651_bq");   // getActivePotionEffects
            if (!(ec instanceof Collection)) return "[]";
            StringBuilder sb = new StringBuilder("[");
            for (Object pe : (Collection<?>) ec) {
                Object pot = pe.getClass().getMethod("func_188419_a").invoke(pe);
                // Appends each effect's potion registry name, separated by commas. One failing
                // effect turns the whole result into "[?]".
                Object reg = pot.getClass().getMethod("getRegistryName").invoke(pot);   // ResourceLocation
                if (sb.length() > 1) sb.append(',');
                sb.append(reg);
            }
            return sb.append(']').toString();
        } catch (Throwable t) { return "[?]"; }
    }

    private static String fogValue() {
        try {
            Field f = Class.forName("com.dhanantry.scapeandrunparasites.util.handlers.SRPEventHandlerBus")
                    .getField("fog");
            // Reads a public static float. If the class or field is absent, "?" is logged.
            return String.valueOf(f.getFloat(null));
        } catch (Throwable t) { return "?"; }
    }

    private static double dist(Object a, Object b) {
        try {
            double dx = num(b, "field_70165_t") - num(a, "field_70165_t");
            double dy = num(b, "field_70163_u") - num(a, "field_70163_u");
            double dz = num(b, "field_70161_v") - num(a, "field_70161_v");
            // Returns -1 on failure, which appears as -1.0 in the log.
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        } catch (Throwable t) { return -1; }
    }

    /** getEntityBoundingBox 的高度（maxY - minY）。 */
    private static String mobHeight(Object mob) {
        try {
            Object bb = call(mob, "func_174813_aQ");   // getEntityBoundingBox
            if (bb == null) return "?";
            double h = num(bb, "field_72337_e") - num(bb, "field_72338_b");
            return String.format("%.2f", h);
        } catch (Throwable t) { return "?"; }
    }

    /**
     * Walks up the class chain for a declared field of that name, so private and inherited fields
     * are found. Any error other than a missing field returns null at once.
     */
    private static Object get(Object obj, String fieldSrg) {
        Class<?> c = obj.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(fieldSrg);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException nsf) {
                c = c.getSuperclass();
            } catch (Throwable t) { return null; }
        }
        return null;
    }

    private static double num(Object obj, String fieldSrg) {
        Object v = get(obj, fieldSrg);
        // Missing or non-numeric values read as 0.0.
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }

    private static boolean fieldBool(Object obj, String fieldSrg) {
        // Only a boxed true counts; a missing field reads as false.
        return Boolean.TRUE.equals(get(obj, fieldSrg));
    }

    /**
     * Invokes the first declared no-arg method of that name found while walking upward. Exceptions
     * from the invoke propagate, and null is returned when no class declares the method.
     */
    private static Object call(Object obj, String srg) throws Exception {
        Class<?> c = obj.getClass();
        while (c != null) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(srg) && m.getParameterTypes().length == 0) {
                    m.setAccessible(true);
                    return m.invoke(obj);
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    private static boolean callBool(Object obj, String srg) {
        try {
            return Boolean.TRUE.equals(call(obj, srg));
        } catch (Throwable t) { return false; }
    }
}
