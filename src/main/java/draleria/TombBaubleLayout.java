/*
 * Records which items sat in a player's Baubles slots and offhand, carries that record to a tomb
 * object, and later moves matching items from the tomb's inventory back into those places. capture
 * fills PENDING by player UUID and mirrors it to a tab-separated file in the world save folder.
 * attach moves the record into BY_TOMB by tomb, writeNbt and readNbt carry it through a compound
 * tag, and restore consumes it. Each record maps a slot index, with -1 for the offhand, to a
 * fingerprint string. All game and Baubles access is reflective, and each public method catches
 * and logs its own failures.
 */
package draleria;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * 饰品槽（Baubles）与副手布局的快照/还原。
 * <ul>
 *   <li>{@link #capture}：读取玩家饰品槽与副手的布局，存入内存并写入存档目录下的侧车文件。</li>
 *   <li>{@link #attach}：把该玩家的布局挂到坟墓对象上。</li>
 *   <li>{@link #writeNbt} / {@link #readNbt}：把布局写进 / 读出 NBT（key {@value #NBT_KEY}）。</li>
 *   <li>{@link #restore}：按布局把坟墓里的物品放回原饰品槽或副手。</li>
 * </ul>
 * 全程反射，Baubles 缺失时无害。
 */
public final class TombBaubleLayout {
    /**
     * Only static members; never instantiated.
     */
    private TombBaubleLayout() {}

    /** 布局在 NBT 中使用的 key。 */
    private static final String NBT_KEY = "draleriaTombLayout";

    // ---- 捕获 → 附加的临时接力 ----

    /** uuid → 布局：{@link #capture} 写入，{@link #attach} 读取后移除。 */
    private static final Map<UUID, Map<Integer, String>> PENDING = new HashMap<UUID, Map<Integer, String>>();

    /** 坟墓对象 → 布局：attach/readNbt 写入，writeNbt/restore 读取。弱引用，不阻止回收。 */
    private static final Map<Object, Map<Integer, String>> BY_TOMB =
            new WeakHashMap<Object, Map<Integer, String>>();

    // ---- 反射缓存 ----
    private static boolean initDone;
    /**
     * initDone makes the lookup run once even when it fails; available is true only when all five
     * Baubles methods resolved.
     */
    private static boolean available;
    private static Method mGetHandler;       // BaublesApi.getBaublesHandler(P)
    private static Method mGetSlots;         // IBaublesItemHandler.getSlots()
    private static Method mGetStack;         // getStackInSlot(idx)
    private static Method mSetStack;         // setStackInSlot(idx, stack)
    private static Method mIsValid;          // isItemValidForSlot(idx, stack, P)

    /** 布局侧车文件名（位于存档根目录）。 */
    private static final String LAYOUT_FILE = "mirasites_tomb_layouts.txt";

    /**
     * Synchronized so the lookup runs once, and later calls return the cached flag. capture and
     * restore depend on it; attach, writeNbt and readNbt never touch Baubles and skip it.
     */
    private static synchronized boolean init() {
        if (initDone) return available;
        initDone = true;
        try {
            Class<?> api = Class.forName("baubles.api.BaublesApi");
            Class<?> iface = Class.forName("baubles.api.cap.IBaublesItemHandler");
            mGetHandler = byName(api, "getBaublesHandler", 1);
            mGetSlots = byName(iface, "getSlots", 0);
            mGetStack = byName(iface, "getStackInSlot", 1);
            mSetStack = byName(iface, "setStackInSlot", 2);
            mIsValid = byName(iface, "isItemValidForSlot", 3);
            // byName returns null on any name or arity mismatch, so each of the five results is
            // checked before the API counts as usable.
            available = mGetHandler != null && mGetSlots != null && mGetStack != null
                    && mSetStack != null && mIsValid != null;
            if (!available) DraleRiaTransformer.log("TombBaubleLayout: Baubles API not resolved");
        } catch (Throwable e) {
            available = false;
            DraleRiaTransformer.log("TombBaubleLayout unavailable: " + e);
        }
        return available;
    }

    /** 快照玩家饰品槽与副手的布局，存入 PENDING 并写入侧车文件。 */
    public static void capture(Object player) {
        if (player == null || !init()) return;
        try {
            // The handler getter's first parameter type is the player class Baubles accepts; other
            // objects are ignored rather than passed to invoke.
            if (!mGetHandler.getParameterTypes()[0].isInstance(player)) return;
            UUID uuid = uuid(player);
            if (uuid == null) return;
            // Only non-empty slots are stored, so an absent key means the slot was empty. For
            // example, a ring in slot 1 and an item in the offhand give {1: fp, -1: fp}.
            Map<Integer, String> snap = new HashMap<Integer, String>();
            Object handler = mGetHandler.invoke(null, player);
            if (handler != null) {
                int slots = ((Number) mGetSlots.invoke(handler)).intValue();
                for (int i = 0; i < slots; i++) {
                    Object stack = mGetStack.invoke(handler, i);
                    if (!isEmpty(stack)) snap.put(Integer.valueOf(i), fingerprint(stack));
                }
            }
            // 副手：槽位 -1。
            Object held = offhand(player);
            if (held != null && !isEmpty(held)) snap.put(Integer.valueOf(-1), fingerprint(held));
            // Each capture replaces the player's PENDING entry, while saveToFile returns without
            // writing when the snapshot is empty.
            PENDING.put(uuid, snap);
            saveToFile(player, uuid, snap);
            if (snap.isEmpty()) DraleRiaTransformer.log("tomb layout captured: nothing (no baubles, no offhand)");
            else {
                StringBuilder sb = new StringBuilder();
                // HashMap iteration order, so the logged list is not necessarily in slot order.
                for (Integer k : snap.keySet()) {
                    if (sb.length() > 0) sb.append(',');
                    sb.append(k.intValue() < 0 ? "offhand" : String.valueOf(k.intValue()));
                }
                DraleRiaTransformer.log("tomb layout captured: " + snap.size() + " entries [" + sb + "]");
            }
        } catch (Throwable t) {
            DraleRiaTransformer.log("tomb layout capture failed: " + t);
        }
    }

    /** 把玩家的布局快照挂到坟墓对象上。 */
    public static void attach(Object tomb, Object player) {
        if (tomb == null || player == null) return;
        try {
            UUID uuid = uuid(player);
            if (uuid == null) return;
            // remove hands the snapshot over once; a second attach for the same player finds
            // nothing in memory and falls back to the file.
            Map<Integer, String> snap = PENDING.remove(uuid);
            // The file covers a capture made before a restart, when PENDING has been lost.
            if (snap == null || snap.isEmpty()) snap = loadFromFile(player, uuid); // 内存中没有时从文件回读
            if (snap == null || snap.isEmpty()) return;
            // WeakHashMap keys use the tomb's equals and hashCode, and the entry lives until the
            // tomb object is collected.
            BY_TOMB.put(tomb, snap);
            DraleRiaTransformer.log("tomb layout attached: " + snap.size() + " entries");
        } catch (Throwable t) {
            DraleRiaTransformer.log("tomb layout attach failed: " + t);
        }
    }

    /** 把坟墓的布局写进给定的 NBT 复合标签（每项一个以 "槽位|指纹" 为 key 的空子标签）。 */
    public static void writeNbt(Object tomb, Object cap) {
        if (tomb == null || cap == null) return;
        try {
            Map<Integer, String> snap = BY_TOMB.get(tomb);
            if (snap == null || snap.isEmpty()) return;
            // The new compound is built from cap's own runtime class, so that class needs a public
            // no-arg constructor.
            Class<?> nbtCls = cap.getClass();
            Object nbt = nbtCls.getConstructor().newInstance();
            // One shared empty tag is the value of every key; the data lives entirely in the keys.
            // Slot 3 with fingerprint "mod:ring|0|1|" becomes the key "3|mod:ring|0|1|".
            Object empty = nbtCls.getConstructor().newInstance();
            // Matched against an instance of the same class, so the method found also accepts the
            // nested compound when put into cap.
            Method put = setTag(nbtCls, nbt);
            if (put == null) return;
            for (Map.Entry<Integer, String> e : snap.entrySet())
                put.invoke(nbt, e.getKey() + "|" + e.getValue(), empty);
            // Nothing is written for an empty snapshot, so readNbt later finds no key and leaves
            // the tomb unchanged.
            put.invoke(cap, NBT_KEY, nbt);
        } catch (Throwable t) {
            DraleRiaTransformer.log("tomb layout write failed: " + t);
        }
    }

    /** 从 NBT 复合标签读出布局并挂回坟墓对象，供后续 {@link #restore} 使用。 */
    public static void readNbt(Object tomb, Object cap) {
        if (tomb == null || cap == null) return;
        try {
            Class<?> nbtCls = cap.getClass();
            Method hasKey = hasKey(nbtCls);
            Method get = getTag(nbtCls);
            if (hasKey == null || get == null) return;
            // Comparing with Boolean.TRUE treats a null or non-boolean return as absent.
            if (!Boolean.TRUE.equals(hasKey.invoke(cap, NBT_KEY))) return;
            Object nbt = get.invoke(cap, NBT_KEY);
            if (nbt == null) return;
            Method keySetMethod = keySet(nbt.getClass());
            if (keySetMethod == null) return;
            Object keys = keySetMethod.invoke(nbt);
            if (!(keys instanceof Set)) return;
            Map<Integer, String> snap = new HashMap<Integer, String>();
            for (Object k : (Set<?>) keys) {
                String key = String.valueOf(k);
                // The first bar separates the slot, because the fingerprint itself contains bars:
                // "-1|x|0|1|" gives slot -1 and fingerprint "x|0|1|". A bar at index 0 or none
                // skips the key.
                int bar = key.indexOf('|');
                if (bar <= 0) continue;
                try {
                    snap.put(Integer.valueOf(Integer.parseInt(key.substring(0, bar))), key.substring(bar + 1));
                } catch (NumberFormatException ignored) { /* skip malformed entry */ }
            }
            // An empty result leaves any existing BY_TOMB entry for this tomb in place.
            if (!snap.isEmpty()) {
                BY_TOMB.put(tomb, snap);
                DraleRiaTransformer.log("tomb layout read from NBT: " + snap.size() + " entries");
            }
        } catch (Throwable t) {
            DraleRiaTransformer.log("tomb layout read failed: " + t);
        }
    }

    /**
     * 按布局把坟墓物品栏里的物品放回玩家原来的饰品槽或副手。
     * <p>
     * 物品按内容指纹在坟墓物品栏中定位；目标槽为空且物品合法时才放回，放回后清空坟墓中的格子。
     * 超出玩家当前饰品槽数的槽位跳过。有放回时把剩余布局写回 BY_TOMB。
     * 结束后清除该玩家在侧车文件中的记录。
     */
    public static void restore(Object tomb, Object player) {
        if (tomb == null || player == null || !init()) return;
        try {
            // 内存(BY_TOMB) → 本次会话 PENDING → 持久文件。
            Map<Integer, String> snap = BY_TOMB.get(tomb);
            if (snap == null || snap.isEmpty()) {
                UUID u = uuid(player);
                // get, not remove, so the PENDING entry stays after restore; a null UUID makes
                // loadFromFile return null too.
                snap = (u == null) ? null : PENDING.get(u);
                if (snap == null || snap.isEmpty()) snap = loadFromFile(player, u);
            }
            if (snap == null || snap.isEmpty()) { DraleRiaTransformer.log("restore: 没有布局记录（BY_TOMB/内存/文件都没有）"); return; }

            // The tomb needs a field literally named inventory somewhere in its class chain; its
            // methods are then looked up on the runtime class.
            Object inv = field(tomb, "inventory");
            if (inv == null) return;
            Method getSlots = inv.getClass().getMethod("getSlots");
            Method getStack = inv.getClass().getMethod("getStackInSlot", int.class);
            // Found by name and arity because the stack parameter type is only known at runtime.
            Method setStack = byName(inv.getClass(), "setStackInSlot", 2);
            if (setStack == null) return;
            int grave = ((Number) getSlots.invoke(inv)).intValue();
            // The empty-stack constant comes from the stack class returned by getStackInSlot and
            // is written into each emptied tomb slot.
            Object empty = emptyStack(getStack.getReturnType());
            if (empty == null) return;

            Object handler = mGetHandler.invoke(null, player);
            // With no handler the count is 0, so every non-negative entry is skipped and only the
            // offhand entry can be restored.
            int baubleSlots = (handler == null) ? 0 : ((Number) mGetSlots.invoke(handler)).intValue();

            int restored = 0;
            List<Integer> done = new ArrayList<Integer>();
            for (Map.Entry<Integer, String> e : snap.entrySet()) {
                int t = e.getKey().intValue();
                String fp = e.getValue();
                // Skips only non-negative indices at or past the slot count: with 7 slots, t = 9
                // is skipped while t = -1 goes on to the offhand branch.
                if (t >= baubleSlots && t >= 0) continue; // 超出现有饰品槽数，无处放回
                int graveSlot = -1;
                // First match wins. The fingerprint includes the count, so a stack that was split
                // or merged in the tomb no longer matches.
                for (int j = 0; j < grave; j++) {
                    Object s = getStack.invoke(inv, j);
                    if (!isEmpty(s) && fp.equals(fingerprint(s))) { graveSlot = j; break; }
                }
                if (graveSlot < 0) continue;
                Object graveStack = getStack.invoke(inv, graveSlot);
                boolean ok = false;
                // An occupied offhand is never overwritten; the entry then stays in the snapshot.
                if (t < 0) {
                    // 副手空 → 放回。
                    if (isEmpty(offhand(player)) && setOffhand(player, graveStack)) ok = true;
                } else {
                    // The item goes only into an empty bauble slot that accepts it, and the same
                    // stack object is handed to the handler.
                    if (handler != null && isEmpty(mGetStack.invoke(handler, t))
                            && Boolean.TRUE.equals(mIsValid.invoke(handler, t, graveStack, player))) {
                        mSetStack.invoke(handler, t, graveStack);
                        ok = true;
                    }
                }
                if (ok) {
                    // Emptying the tomb slot keeps the item from existing twice, and it lets a
                    // second entry with an identical fingerprint match a different tomb slot.
                    setStack.invoke(inv, graveSlot, empty);
                    done.add(Integer.valueOf(t));
                    restored++;
                }
            }
            // Removal happens after the loop so the entry set is not changed while it is being
            // iterated.
            for (Integer d : done) snap.remove(d);
            // snap.size() + restored equals the entry count before removal.
            DraleRiaTransformer.log("restore: 布局 " + (snap.size() + restored) + " 项，墓碑格子 " + grave
                    + "，饰品槽 " + baubleSlots + "，成功复位 " + restored);

            // The removals above changed the map in place, which may be the same instance held in
            // BY_TOMB or PENDING; this put also links a map taken from PENDING or from the file to
            // this tomb.
            if (restored > 0) {
                BY_TOMB.put(tomb, snap);
            }
        } catch (Throwable t) {
            DraleRiaTransformer.log("tomb layout restore failed: " + t);
        }
        // 无论本次是否成功消费了布局，都清掉持久文件中的记录。
        try {
            // Runs after the try, so the file record is dropped even when nothing was restored or
            // an exception was logged.
            if (player != null) clearFile(player, uuid(player));
        } catch (Throwable ignored) {}
    }

    // ---- 反射辅助 ----

    private static Object field(Object o, String name) {
        // Walks up superclasses until a declared field with that name is found; an access failure
        // other than absence returns null at once.
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /** 先找公共方法，再找声明方法（含 private）；名字与参数个数都须匹配。 */
    private static Method byName(Class<?> c, String name, int argsCount) {
        // getMethods includes inherited public methods, while getDeclaredMethods covers only c
        // itself, so private methods of superclasses are not found.
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == argsCount) return m;
        }
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == argsCount) {
                m.setAccessible(true);
                return m;
            }
        }
        return null;
    }

    /** 写侧：按参数类型 (String, 值类型) 匹配，免名字。 */
    private static Method setTag(Class<?> nbtCls, Object value) {
        for (Method m : nbtCls.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            // The value type must be assignable to the second parameter; the first such method in
            // getMethods order is taken.
            if (p.length == 2 && p[0] == String.class && p[1].isAssignableFrom(value.getClass())) return m;
        }
        return null;
    }

    private static Method hasKey(Class<?> nbtCls) {
        // The named lookup comes first, as in getTag: getBoolean is a (String) -> boolean method
        // too. The first public (String) -> boolean method is used only when the name is absent.
        Method named = byName(nbtCls, "func_74764_b", 1);
        if (named != null) return named;
        for (Method m : nbtCls.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (p.length == 1 && p[0] == String.class && m.getReturnType() == boolean.class) return m;
        }
        return null;
    }

    /**
     * The name is tried first; the fallback takes the first public (String) method returning an
     * object that is not an array.
     */
    private static Method getTag(Class<?> nbtCls) {
        Method named = byName(nbtCls, "func_74781_a", 1);
        if (named != null) return named;
        for (Method m : nbtCls.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (p.length == 1 && p[0] == String.class && !m.getReturnType().isPrimitive()
                    && m.getReturnType() != void.class && !m.getReturnType().isArray()) return m;
        }
        return null;
    }

    /**
     * Unlike hasKey and getTag, the type match comes first and the name is only the fallback.
     */
    private static Method keySet(Class<?> nbtCls) {
        for (Method m : nbtCls.getMethods()) {
            if (m.getParameterTypes().length == 0 && Set.class.isAssignableFrom(m.getReturnType())) return m;
        }
        return byName(nbtCls, "func_150296_c", 0);
    }

    /**
     * getMethod(name) with no types finds only public no-arg methods, inherited ones included; the
     * first name is tried before the second at each level.
     */
    private static Method find0(Object target, String srgName, String deobfName) {
        Class<?> c = target.getClass();
        while (c != null && c != Object.class) {
            for (String name : new String[]{ srgName, deobfName }) {
                if (name == null) continue;
                try {
                    Method m = c.getMethod(name);
                    if (m.getParameterTypes().length != 0) continue;
                    return m;
                } catch (NoSuchMethodException ignored) {
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    /** 按 SRG 名或反混淆名找无参方法并调用；找不到或调用失败返回 null。 */
    private static Object call0(Object target, String srgName, String deobfName) {
        if (target == null) return null;
        Method m = find0(target, srgName, deobfName);
        if (m == null) return null;
        try {
            m.setAccessible(true);
            return m.invoke(target);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Null whenever the call fails or returns anything other than a UUID.
     */
    private static UUID uuid(Object player) {
        Object u = call0(player, "func_110124_au", "getUniqueID");
        return (u instanceof UUID) ? (UUID) u : null;
    }

    private static Object offhand(Object player) {
        return call0(player, "func_184592_cb", "getHeldItemOffhand");
    }

    /** 找到「首参是枚举（手）、次参接受该 stack」的 setHeldItem，以副手反射调用。 */
    private static boolean setOffhand(Object player, Object stack) {
        Class<?> c = player.getClass();
        while (c != null && c != Object.class) {
            for (Method m : c.getMethods()) {
                String n = m.getName();
                if (!("func_184611_a".equals(n) || "setHeldItem".equals(n))) continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length != 2 || !p[0].isEnum() || !p[1].isInstance(stack)) continue;
                Object[] hands = p[0].getEnumConstants();
                if (hands == null || hands.length < 2) continue;
                try {
                    m.invoke(player, hands[1], stack); // [0]=MAIN_HAND, [1]=OFF_HAND
                    return true;
                } catch (Throwable t) {
                    return false;
                }
            }
            c = c.getSuperclass();
        }
        return false;
    }

    /**
     * Tries the first field name, then EMPTY; a null result makes restore stop before moving
     * anything.
     */
    private static Object emptyStack(Class<?> itemStackCls) {
        try {
            Field f = itemStackCls.getField("field_190927_a"); // EMPTY
            return f.get(null);
        } catch (Throwable t) {
            try {
                Field f = itemStackCls.getField("EMPTY");
                return f.get(null);
            } catch (Throwable t2) {
                return null;
            }
        }
    }

    /**
     * Null counts as empty, but a stack whose isEmpty call fails or is missing counts as
     * non-empty, because call0 returns null and null is not TRUE.
     */
    private static boolean isEmpty(Object stack) {
        if (stack == null) return true;
        Object b = call0(stack, "func_190926_b", "isEmpty");
        return Boolean.TRUE.equals(b);
    }

    /** 物品指纹：注册名 | 元数据 | 数量 | NBT。用于在坟墓物品栏里重新定位该 stack。 */
    private static String fingerprint(Object stack) {
        try {
            Object item = call0(stack, "func_77973_b", "getItem");
            Object reg = (item == null) ? "?" : call0(item, "getRegistryName", "getRegistryName");
            Object meta = call0(stack, "func_77960_j", "getMetadata");
            Object count = call0(stack, "func_190916_E", "getCount");
            Object nbt = call0(stack, "func_77978_p", "getTagCompound");
            String nbtS = (nbt == null) ? "" : nbt.toString();
            return reg + "|" + meta + "|" + count + "|" + nbtS;
        } catch (Throwable t) {
            return String.valueOf(stack);
        }
    }

    // ---- 持久文件：把布局侧车存到存档根目录，跨重启不丢 ----

    /** 取存档根目录下的侧车文件；任何环节失败返回 null。 */
    private static File layoutFile(Object player) {
        try {
            Object world = field(player, "field_70170_p"); // Entity.world
            if (world == null) return null;
            Method getSaveHandler = byName(world.getClass(), "func_72860_G", 0); // World.getSaveHandler
            if (getSaveHandler == null) return null;
            getSaveHandler.setAccessible(true);
            Object saveHandler = getSaveHandler.invoke(world);
            if (saveHandler == null) return null;
            Method getRoot = byName(saveHandler.getClass(), "func_75765_b", 0); // SaveHandler.getWorldDirectory
            if (getRoot == null) return null;
            getRoot.setAccessible(true);
            Object root = getRoot.invoke(saveHandler);
            if (!(root instanceof File)) return null;
            return new File((File) root, LAYOUT_FILE);
        } catch (Throwable t) {
            DraleRiaTransformer.log("tomb layout: 取存档目录失败 -> " + t);
            return null;
        }
    }

    /**
     * The separator after the UUID keeps a match to whole-UUID prefixes; lines are written with a
     * tab, and the bar form is also accepted.
     */
    private static boolean isRecordOf(String line, UUID uuid) {
        String prefix = uuid.toString();
        return line.startsWith(prefix + "|") || line.startsWith(prefix + "\t");
    }

    /** 把该玩家的布局写进侧车文件（先剔除其旧记录）。 */
    private static void saveToFile(Object player, UUID uuid, Map<Integer, String> layout) {
        File file = layoutFile(player);
        if (file == null || uuid == null || layout == null || layout.isEmpty()) return;
        try {
            List<String> keep = new ArrayList<String>();
            if (file.isFile()) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        if (line.trim().length() == 0 || isRecordOf(line, uuid)) continue;
                        keep.add(line);
                    }
                }
            }
            for (Map.Entry<Integer, String> e : layout.entrySet())
                keep.add(uuid + "\t" + e.getKey() + "\t" + e.getValue());
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
                for (String line : keep) { bw.write(line); bw.write("\n"); }
            }
            DraleRiaTransformer.log("tomb layout: 写入文件（" + layout.size() + " 项）");
        } catch (Throwable t) {
            DraleRiaTransformer.log("tomb layout: 写文件失败 -> " + t);
        }
    }

    /** 从侧车文件读回该玩家布局；不存在/无记录返回 null。 */
    private static Map<Integer, String> loadFromFile(Object player, UUID uuid) {
        File file = layoutFile(player);
        if (file == null || uuid == null || !file.isFile()) return null;
        try {
            Map<Integer, String> snap = new HashMap<Integer, String>();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // A limit of 3 keeps any tabs inside the fingerprint in the third part; other
                    // players' lines and bad slot numbers are skipped.
                    String[] parts = line.split("\\t", 3);
                    if (parts.length != 3 || !uuid.toString().equals(parts[0])) continue;
                    try { snap.put(Integer.parseInt(parts[1]), parts[2]); } catch (NumberFormatException ignored) {}
                }
            }
            if (snap.isEmpty()) return null;
            DraleRiaTransformer.log("tomb layout: 从文件读回 " + snap.size() + " 项");
            return snap;
        } catch (Throwable t) {
            DraleRiaTransformer.log("tomb layout: 读文件失败 -> " + t);
            return null;
        }
    }

    /** 删掉该玩家的记录（restore 之后调用，免残留）。 */
    private static void clearFile(Object player, UUID uuid) {
        // Same filtering as saveToFile, with nothing appended, so the file can end up empty but is
        // not deleted.
        File file = layoutFile(player);
        if (file == null || uuid == null || !file.isFile()) return;
        try {
            List<String> keep = new ArrayList<String>();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.trim().length() == 0 || isRecordOf(line, uuid)) continue;
                    keep.add(line);
                }
            }
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
                for (String line : keep) { bw.write(line); bw.write("\n"); }
            }
            DraleRiaTransformer.log("tomb layout: 已清除该玩家记录");
        } catch (Throwable t) {
            DraleRiaTransformer.log("tomb layout: 清理文件失败 -> " + t);
        }
    }
}
