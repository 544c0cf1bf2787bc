/*
 * Holds static helpers, switched by DraleRiaConfig flags, that other code calls while Dislo logic
 * runs: a merge-count factor, a four-stat multiplier clamped to 0.1–2.0 that looks up the entity's
 * evolution phase, a per-remain revive roll, and a sweep that removes extra vegetation around a
 * position. Callers record context per thread first: enterApplyDislo before fourStatMultiplier,
 * and enterRemainTick before shouldRevive, so each query can find its entity. Game methods and
 * fields are found by reflection, trying the SRG name and then the readable one, and are cached in
 * static fields. resolve() fills the world and BlockPos handles that both the vegetation sweep and
 * remain cleanup use.
 */
package draleria;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

/**
 * Dislo 相关调整的 helper：合并次数系数、四属性增幅系数、remain 复活判定，
 * 以及陨石落点周围多余植被的清理。
 */
public final class DisloTweaks {

    /**
     * Shared generator for remainRevives rolls, created without a fixed seed.
     */
    private static final Random RAND = new Random();

    /** 合并次数系数：1 - disloTwentyOneReduction/100；fix 关闭时为 0。 */
    public static float twentyOneFactor() {
        // With disloFixTwentyOne off the result is 0, not 1.
        if (!DraleRiaConfig.disloFixTwentyOne) return 0f;
        // Example: a reduction of 25 gives 1 - 0.25 = 0.75. The value is not clamped, so a
        // reduction of 150 gives -0.5.
        return (float) (1.0 - DraleRiaConfig.disloTwentyOneReduction / 100.0);
    }

    // ===== 四属性按阶减益 =====
    /** 当前线程记下的实体与参数，供 fourStatMultiplier() 查询进化阶 */
    private static final ThreadLocal<Object[]> APPLY_CTX = new ThreadLocal<>();
    /**
     * Looked up on the class of the first entity seen and then reused for every entity. A failed
     * lookup leaves it null, so the lookup is tried again on the next call.
     */
    private static Method mGetPhase; // int getEvolutionPhase(int)

    /** 记录当前实体与参数。 */
    public static void enterApplyDislo(Object entity, int phase) {
        // The phase stored here is not used as the phase itself; it is passed as the int argument
        // to getEvolutionPhase. The slot keeps its value until the next call on the same thread
        // overwrites it.
        APPLY_CTX.set(new Object[]{entity, phase});
    }

    /** 四属性系数上限。 */
    public static final double FOUR_STAT_CAP = 2.0;

    /**
     * 四属性增幅系数：能取到当前实体的进化阶（1~10）时从 DraleRiaConfig.disloFourStatPhases 读，
     * 否则用 DraleRiaConfig.disloFourStatMultiplier；结果限制在 0.1~2.0。fix 关时恒 2.0。
     */
    public static double fourStatMultiplier() {
        // With disloFixFourStat off the cap is returned without any lookup.
        if (!DraleRiaConfig.disloFixFourStat) return FOUR_STAT_CAP;
        double def = DraleRiaConfig.disloFourStatMultiplier;
        // Any reflection or cast failure below leaves def at the configured default.
        try {
            Object[] ctx = APPLY_CTX.get();
            if (ctx != null && ctx[0] != null) {
                // Only the name getEvolutionPhase with a single int parameter is tried, because
                // the second name is null and one() skips it.
                if (mGetPhase == null) mGetPhase = one(ctx[0].getClass(), int.class, "getEvolutionPhase", null);
                if (mGetPhase != null) {
                    // ctx[1] is the boxed phase recorded by enterApplyDislo, unboxed for the int
                    // parameter.
                    int phase = ((Number) mGetPhase.invoke(ctx[0], ctx[1])).intValue();
                    // Phases 1–10 index the array from zero, so phase 3 reads element 2. Any other
                    // phase keeps the default.
                    if (phase >= 1 && phase <= 10) def = DraleRiaConfig.disloFourStatPhases[phase - 1];
                }
            }
        } catch (Throwable ignored) {}
        // 下限 0.1，上限 2.0
        if (def < 0.1) def = 0.1;
        // Example: a configured 3.0 becomes 2.0, and 0.05 becomes 0.1.
        if (def > FOUR_STAT_CAP) def = FOUR_STAT_CAP;
        return def;
    }

    // ===== remain 复活判定 =====
    /** 当前线程正在处理的 remain 实体（由 enterRemainTick 记录）。 */
    private static final ThreadLocal<Object> CURRENT_REMAIN = new ThreadLocal<>();
    /** remain → 该 remain 的复活判定（首次投掷后缓存复用）；弱引用键，实体回收后自动移除。 */
    private static final java.util.Map<Object, Boolean> REMAIN_ROLL =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<Object, Boolean>());
    // 调试计数：投掷次数、复活次数、清除次数。
    private static int rolledCount, revivedCount, clearedCount;

    /** 记下当前 remain，后续 shouldRevive 的判定归属于它。 */
    public static void enterRemainTick(Object remainEntity) {
        // This class never clears the slot, so shouldRevive uses whichever remain was recorded
        // last on the calling thread.
        CURRENT_REMAIN.set(remainEntity);
    }

    /**
     * 复活判定：同一 remain 只在第一次调用时投一次 remainRevives()，之后复用缓存结果；
     * 判定失败时清除该 remain。
     *
     * @param cur     当前值
     * @param resetTo 比较阈值
     * @return {@code cur <= resetTo} 时为 false；fix 关时为 true；否则为本 remain 的判定结果
     */
    public static boolean shouldRevive(int cur, int resetTo) {
        // Example: cur 5 with resetTo 5 returns false without rolling or touching the cache.
        if (cur <= resetTo) return false;
        if (!DraleRiaConfig.disloFixTwentyRevive) return true;
        Object remain = CURRENT_REMAIN.get();
        // With no recorded remain, each call rolls again and nothing is cached or cleaned up.
        if (remain == null) return remainRevives();          // 无 remain 上下文：单次投掷
        Boolean roll = REMAIN_ROLL.get(remain);
        // A cached false is returned as-is on later calls, so cleanup runs only once per remain,
        // on its first roll.
        if (roll == null) {                                   // 首次投掷
            roll = remainRevives();
            REMAIN_ROLL.put(remain, roll);
            rolledCount++;
            if (roll) revivedCount++; else cleanupRemain(remain);
            // Debug output stops after the first 20 rolls.
            if (DraleRiaConfig.disloDebug && rolledCount <= 20)
                DraleRiaTransformer.log("  remain roll: " + (roll ? "pass" : "fail") + " (rolled=" + rolledCount + ", revived=" + revivedCount + ", cleared=" + clearedCount + ")");
        }
        return roll;
    }

    /** 判定不复活时清场：所在位置的 BlockGore 方块置为空气，remain 实体 setDead。 */
    private static void cleanupRemain(Object remain) {
        // resolve() is called to fill mGetState, mSetState and airState. Its result is not
        // checked, so the null checks below guard the block update.
        try {
            Object world = worldOf(remain);
            if (world != null) {
                resolve(world);
                // Cached from the first remain's class and reused for later remains.
                if (mGetPos == null) mGetPos = zero(remain.getClass(), "func_180425_c", "getPosition");
                Object pos = mGetPos == null ? null : mGetPos.invoke(remain);
                if (pos != null && mGetState != null && mSetState != null && airState != null) {
                    Object state = mGetState.invoke(world, pos);
                    // Only a gore block at the remain's own position is replaced, and flag 3 is
                    // passed to setBlockState. The vegetation sweep passes 2.
                    if (isGoreBlock(state)) mSetState.invoke(world, pos, airState, 3);
                }
            }
        } catch (Throwable ignored) { }                        // 清方块失败不影响 setDead
        try {
            // setDead is looked up on every call. If zero() returns null, the invoke throws inside
            // this try and the exception is ignored.
            zero(remain.getClass(), "func_70106_y", "setDead").invoke(remain);
        } catch (Throwable ignored) { }
        // Counted even when both steps above failed.
        clearedCount++;
        if (DraleRiaConfig.disloDebug && clearedCount <= 20)
            DraleRiaTransformer.log("  remain cleared (revive-roll-failed) cleared=" + clearedCount);
    }

    /** 判定方块状态对应的方块是否为 BlockGore（或其子类），按类名判断。 */
    private static boolean isGoreBlock(Object state) {
        try {
            // 取 getBlock()：找第一个无参且返回 net.minecraft.block.Block 的方法
            Object block = null;
            // Takes the first public no-arg method that returns Block. The method is not cached,
            // so the scan repeats on every call.
            for (Method m : state.getClass().getMethods()) {
                if (m.getParameterTypes().length == 0
                        && m.getReturnType().getName().equals("net.minecraft.block.Block")) {
                    block = m.invoke(state);
                    break;
                }
            }
            if (block == null) return false;
            // 沿父类链找简单类名为 "BlockGore" 的类
            for (Class<?> c = block.getClass(); c != null && c != Object.class; c = c.getSuperclass())
                if ("BlockGore".equals(c.getSimpleName())) return true;
            return false;
        } catch (Throwable t) { return false; }
    }

    /** 反射读取实体的 world 字段（field_70170_p），失败返回 null。 */
    private static Object worldOf(Object ent) {
        try {
            if (fWorld == null) {
                // getField sees only public fields, including inherited ones. The field comes from
                // the first entity's class and is reused for every entity.
                fWorld = ent.getClass().getField("field_70170_p");
                fWorld.setAccessible(true);
            }
            return fWorld.get(ent);
        } catch (Throwable t) { return null; }
    }

    /** 实体的 world 字段（field_70170_p）。 */
    private static Field fWorld;

    /** 按 disloTwentyReviveChance（百分比）投掷是否复活；fix 关时恒复活。 */
    public static boolean remainRevives() {
        if (!DraleRiaConfig.disloFixTwentyRevive) return true;
        double pct = DraleRiaConfig.disloTwentyReviveChance;
        // Example: a chance of 30 revives when nextDouble()*100 falls in [0, 30), about 30% of
        // rolls. A chance of 100 or more, or 0 or less, decides without using the generator.
        if (pct >= 100.0) return true;
        if (pct <= 0.0) return false;
        return RAND.nextDouble() * 100.0 < pct;
    }

    /**
     * 清理 pos 周围的多余植被：半径 half 内全部清除，半径 max(half, 32) 内只清除下方为空气的浮空植被。
     * half<=0 时取 8；yHigh<yLow 时纵向范围取 cy-12 ~ cy+50；y<=5 的层跳过。
     */
    public static void clearExtraVegetation(Object world, Object pos, int half, int yLow, int yHigh) {
        // Returns early when the flag is off or an argument is null. Every failure inside is
        // caught, and only the first one is logged, with its stack trace.
        if (!DraleRiaConfig.meteorFloatingDecorFix || world == null || pos == null) return;
        try {
            if (!resolve(world)) return;
            // Reads the center through getX/getY/getZ when those were resolved, and otherwise
            // parses pos.toString().
            int cx = coord(pos, 0), cy = coord(pos, 1), cz = coord(pos, 2);
            int h = (half > 0) ? half : 8;
            // 纵向范围无效时按中心高度计算
            if (yHigh < yLow) { yLow = cy - 12; yHigh = cy + 50; }

            // Example: half 10 gives sweep 32, so columns within distance 10 are cleared outright
            // and columns from 10 to 32 only where floating. Half 40 gives sweep 40, which leaves
            // no outer ring.
            int sweep = Math.max(h, 32);   // 外圈扫描半径
            int h2 = h * h, sweep2 = sweep * sweep;
            int inner = 0, outer = 0;

            // Scans the square from -sweep to sweep and skips corners outside the circle. With
            // sweep 32 that is about 3,200 columns, each checked over the whole y range, which is
            // 63 layers in the fallback case.
            for (int x = -sweep; x <= sweep; x++) {
                for (int z = -sweep; z <= sweep; z++) {
                    int d2 = x * x + z * z;
                    if (d2 > sweep2) continue;
                    boolean innerRing = d2 <= h2;
                    for (int y = yLow; y <= yHigh; y++) {
                        // Layers at y 5 and below are never touched.
                        if (y <= 5) continue;
                        // A new BlockPos is built for every block through the cached int
                        // constructor.
                        Object p = ctorPos.newInstance(cx + x, y, cz + z);
                        // When isBlockLoaded was found, unloaded positions are skipped. Without
                        // it, every position is read.
                        if (mIsLoaded != null && !Boolean.TRUE.equals(mIsLoaded.invoke(world, p))) continue;
                        Object state = mGetState.invoke(world, p);
                        if (state == null) continue;
                        if (MeteorCleanup.isExtraVegetation(state)) {
                            if (innerRing) {
                                // Inner-ring vegetation is removed whatever lies below it, with
                                // flag 2.
                                mSetState.invoke(world, p, airState, 2);
                                inner++;
                            } else if (isFloating(world, p)) {
                                mSetState.invoke(world, p, airState, 2);
                                outer++;
                            }
                        }
                    }
                }
            }
            // A running total across all calls, shown only in the debug line.
            totalCleared += inner + outer;
            if (DraleRiaConfig.meteorDecorDebug) {
                DraleRiaTransformer.log("  clearExtraVegetation: center=" + cx + "," + cy + "," + cz
                        + " r=" + h + " sweep=" + sweep + " y=" + yLow + ".." + yHigh
                        + " inner=" + inner + " floating=" + outer + " total=" + totalCleared);
            }
        } catch (Throwable t) {
            // Once set, loggedOnce silences every later error for the rest of the run. Each stack
            // trace line is logged separately with an indent.
            if (!loggedOnce) {
                loggedOnce = true;
                DraleRiaTransformer.log("  ! clearExtraVegetation error: " + t);
                java.io.StringWriter sw = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(sw));
                for (String line : sw.toString().split("\n")) DraleRiaTransformer.log("    " + line);
            }
        }
    }

    /**
     * Compares the material of the block directly below p with the static air Material. A null
     * state below counts as not floating, but any reflection failure or missing handle counts as
     * floating.
     */
    private static boolean isFloating(Object world, Object p) {
        try {
            if (mPosDown == null) mPosDown = zero(p.getClass(), "func_177977_b", "down");
            if (mPosDown == null) return true;
            Object below = mPosDown.invoke(p);
            Object bs = mGetState.invoke(world, below);
            if (bs == null) return false;
            if (mGetMaterial == null) {
                // Caches the first public no-arg method that returns Material and uses it for
                // every later state.
                for (Method m : bs.getClass().getMethods()) {
                    if (m.getParameterTypes().length == 0
                            && m.getReturnType().getName().equals("net.minecraft.block.material.Material")) {
                        mGetMaterial = m; break;
                    }
                }
            }
            if (mGetMaterial == null) return true;
            Object mat = mGetMaterial.invoke(bs);
            if (airMaterial == null) {
                airMaterial = Class.forName("net.minecraft.block.material.Material")
                        .getField("field_151579_a").get(null);
            }
            // An identity check is enough because the air material is a single static instance
            // read once.
            return mat == airMaterial;
        } catch (Throwable t) { return true; }
    }

    // 反射链（一次解析）
    private static Method mGetState;
    private static Method mSetState;
    private static Method mGetMaterial;
    private static Method mIsLoaded;
    private static Method mGetPos;
    private static Method mPosX, mPosY, mPosZ, mPosDown;
    private static Constructor<?> ctorPos;
    private static Object airState;
    private static Object airMaterial;
    /**
     * Together these flags make a successful resolve happen at most once. After a failed one,
     * resolve() returns false on every later call.
     */
    private static boolean resolved;
    private static boolean resolveFailed;
    /**
     * Limits the vegetation sweep's error log to a single report.
     */
    private static boolean loggedOnce;
    private static int totalCleared;

    /**
     * Handles are taken from the class of the first world passed in and reused for every world
     * after that. mIsLoaded is optional and is left out of the success test, so the sweep still
     * runs without it. If Class.forName or getField throws, the exception reaches the caller
     * before either flag is set, so resolution is tried again next time.
     */
    private static boolean resolve(Object world) throws Exception {
        if (resolved) return true;
        if (resolveFailed) return false;
        Class<?> worldCls = world.getClass();
        Class<?> posCls = Class.forName("net.minecraft.util.math.BlockPos");
        Class<?> stateCls = Class.forName("net.minecraft.block.state.IBlockState");
        mGetState = one(worldCls, posCls, "func_180495_p", "getBlockState");
        mSetState = three(worldCls, posCls, stateCls, "func_180501_a", "setBlockState");
        mIsLoaded = one(worldCls, posCls, "func_175667_e", "isBlockLoaded");
        Object airBlock = Class.forName("net.minecraft.init.Blocks").getField("field_150350_a").get(null);
        // The default state of air is fetched by its SRG name only.
        airState = airBlock == null ? null : airBlock.getClass().getMethod("func_176223_P").invoke(airBlock);
        ctorPos = posCls.getConstructor(int.class, int.class, int.class);
        mPosX = zero(posCls, "func_177958_n", "getX");
        mPosY = zero(posCls, "func_177956_o", "getY");
        mPosZ = zero(posCls, "func_177952_p", "getZ");
        resolved = mGetState != null && mSetState != null && airState != null && ctorPos != null;
        // A missing required handle latches resolveFailed and logs which handles were found.
        if (!resolved) {
            resolveFailed = true;
            DraleRiaTransformer.log("  ! clearExtraVegetation: 方法解析失败"
                    + " getState=" + (mGetState != null)
                    + " setState=" + (mSetState != null)
                    + " loaded=" + (mIsLoaded != null)
                    + " air=" + (airState != null));
        }
        return resolved;
    }

    /**
     * Tries the srg name, then the mcp name, skipping nulls. Returns the first public method that
     * takes one parameter of type arg, or null if neither name exists.
     */
    private static Method one(Class<?> c, Class<?> arg, String srg, String mcp) {
        for (String nm : new String[]{srg, mcp}) {
            if (nm == null) continue;
            try { return c.getMethod(nm, arg); } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Same search as one(), but for a (a1, a2, int) signature, which setBlockState uses with its
     * flag argument.
     */
    private static Method three(Class<?> c, Class<?> a1, Class<?> a2, String srg, String mcp) {
        for (String nm : new String[]{srg, mcp}) {
            if (nm == null) continue;
            try { return c.getMethod(nm, a1, a2, int.class); } catch (Throwable ignored) {}
        }
        return null;
    }

    /** 0 参方法：按两个名字依次查找，找不到返回 null */
    private static Method zero(Class<?> c, String srg, String mcp) {
        for (String nm : new String[]{srg, mcp}) {
            if (nm == null) continue;
            try { return c.getMethod(nm); } catch (Throwable ignored) {}
        }
        return null;
    }

    /** BlockPos 取轴值 —— 优先 getX/getY/getZ，失败走 toString 解析的兜底路径。 */
    private static int coord(Object pos, int axis) {
        Method m = axis == 0 ? mPosX : axis == 1 ? mPosY : mPosZ;
        if (m != null) {
            try { return ((Number) m.invoke(pos)).intValue(); } catch (Throwable ignored) {}
        }
        // 从 toString 中按顺序取前三个整数
        int[] vals = new int[3];
        int idx = 0;
        // Example: a string such as "x=-3, y=70, z=12" yields -3, 70 and 12 in that order.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("-?\\d+").matcher(String.valueOf(pos));
        while (matcher.find() && idx < 3) {
            vals[idx++] = Integer.parseInt(matcher.group());
        }
        // Axes with no matching number stay 0, so a string with fewer than three integers gives 0
        // for the later axes.
        return vals[axis];
    }
}
