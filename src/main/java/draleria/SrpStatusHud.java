/*
 * Draws a small right-aligned text box showing SRP state: the dimension, the evolution phase, and
 * the active disturbance events with their remaining seconds. Every game and mod member is reached
 * through reflection. render is the entry point. It resolves handles once through init, refreshes
 * the cache at most once per second, builds text lines from the cached static fields, then
 * measures and draws them. refresh fills the shared static cache in one of three ways: from the
 * integrated server's save data in single player; in multiplayer from the state stored by
 * acceptSync while it is fresh; otherwise from the client progress snapshot, with a rate-limited
 * request sent to the server.
 */
package draleria;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * DraleRia: 屏幕右上角 SRP 当前状态浮层（维度 / 演化阶段 / 已激活的扰动事件及剩余秒数）。
 *
 * <p>全部经反射读取，反射解析失败时本浮层静默失效，不影响其它功能。
 * 单人读本地集成服务端内存中的 SRPSaveData；多人用服务器推送的同步数据，
 * 没有新鲜同步时退回最近一次进度快照缓存。
 */
public final class SrpStatusHud {

    private SrpStatusHud() {
    }

    private static final String SRP_SAVE_DATA =
            "com.dhanantry.scapeandrunparasites.world.SRPSaveData";
    /**
     * In single player, refresh queries slots 0 to 29 and stores the slot index as the event id.
     */
    private static final int SLOTS = 30; // 扰动事件槽位数
    /**
     * Together with MAX_LINES this caps the list at 8 entries, so 11 active events show two lines
     * of 4 followed by an ellipsis.
     */
    private static final int PER_LINE = 4; // 事件码：每行 4 个，最多 2 行
    private static final int MAX_LINES = 2;

    // ---- reflection (resolved lazily, all-or-nothing) ----
    private static boolean initTried;
    /**
     * available is true only if every required handle resolved. Because initTried is set first, a
     * failed resolution is never retried.
     */
    private static boolean available;
    private static Class<?> clsMc;
    private static Method mGetMc;
    private static Field fWorld;
    private static Field fPlayer;
    private static Method mGetServer;
    private static Method mServerWorld;
    private static Method mScaledWidth;
    private static Method mScaledHeight;
    private static Method mScaleFactor;
    private static Method mDrawString;
    private static Method mStringWidth;
    private static Method mSaveGet;
    private static Method mDeveDimsPhases;   // SRPSaveData.getDeveDimsPhases()
    private static Method mDeveLevel;        // SRPSaveData.getDeveLevel()
    /**
     * Called with (dim, slot); the result is the event generation, and 0 means inactive.
     */
    private static Method mCurrentCode;
    private static Method mCurrentCodeDur;
    private static Method mGlEnableTexture;
    private static Method mGlColor;

    // ---- refresh cache (flicker-free) ----
    private static final int LINE_HEIGHT = 10;
    private static final int PAD = 2;
    /**
     * Starts at 0, so the first render always refreshes.
     */
    private static long lastRefreshMs;
    /**
     * Integer.MIN_VALUE means no dimension is known and is shown as "?".
     */
    private static int cachedDim = Integer.MIN_VALUE;
    private static int cachedPhase;
    private static final List<int[]> cachedEvents = new ArrayList<>(); // {id, level(当前代), remainingSeconds}
    private static String lastError; // null = ok
    /** 多人模式（没有本地集成服务端） */
    private static boolean mpMode;
    /** 当前维度拿不到真实阶段（给出等待同步提示，不显示一个看似真实的 0） */
    private static boolean phaseUnknown;
    /**
     * The 5 second request gap in refresh is measured from this.
     */
    private static long lastRequestMs;

    // ---- cached reflection for the "request progress snapshot" network message ----
    private static Class<?> clsCache;
    private static Field fCacheHasData;
    private static Field fCacheDim;
    private static Field fCachePhase;
    /**
     * Built once in init and reused for every request.
     */
    private static Object reqMessage;
    private static Object netWrapper;
    /**
     * Stays null if the snapshot pieces failed to resolve; refresh then never sends requests.
     */
    private static Method mSendToServer;

    // ---- 服务器推送的"当前事件激活状态"，多人下直接用作显示来源 ----
    private static long syncAtMs;
    /**
     * Together with syncAtMs starting at 0, this keeps useSyncedEvents from accepting anything
     * before the first push.
     */
    private static int syncDim = Integer.MIN_VALUE;
    private static int syncPhase;
    /**
     * syncIds, syncLevels and syncSeconds are parallel arrays read by the same index; acceptSync
     * never stores null in them.
     */
    private static int[] syncIds = new int[0];
    private static int[] syncLevels = new int[0];
    private static int[] syncSeconds = new int[0];
    private static final long SYNC_FRESH_MS = 3000L; // 同步在 3 秒内新鲜才用——过期即无效，不卡旧数据
    private static boolean loggedSync;

    /**
     * Anything thrown in the outer block leaves available false and records the reason. The
     * snapshot block has its own catch, so a failure there only leaves those fields null and
     * single player still works.
     */
    private static boolean init() {
        if (initTried) return available;
        initTried = true;
        try {
            clsMc = Class.forName("net.minecraft.client.Minecraft");
            Class<?> clsSr = Class.forName("net.minecraft.client.gui.ScaledResolution");
            Class<?> clsFr = Class.forName("net.minecraft.client.gui.FontRenderer");
            Class<?> clsServer = Class.forName("net.minecraft.server.MinecraftServer");
            Class<?> clsWorld = Class.forName("net.minecraft.world.World");

            mGetMc = clsMc.getMethod("func_71410_x");
            fWorld = clsMc.getField("field_71441_e"); // Minecraft.world (client level)
            fPlayer = clsMc.getField("field_71439_g"); // Minecraft.player（取其 dimension 判维度）
            mGetServer = clsMc.getMethod("func_71401_C"); // 本地集成服务端（多人时为 null）
            mServerWorld = clsServer.getMethod("func_71218_a", int.class); // getWorld(dim)

            mScaledWidth = clsSr.getMethod("func_78326_a");
            mScaledHeight = clsSr.getMethod("func_78328_b");
            mScaleFactor = clsSr.getMethod("func_78325_e");

            mStringWidth = clsFr.getMethod("func_78256_a", String.class);
            // Two draw overloads are tried, float coordinates first; draw later checks the
            // parameter types of whichever one was found.
            try {
                mDrawString = clsFr.getMethod("func_175063_a", String.class, float.class, float.class, int.class);
            } catch (NoSuchMethodException e) {
                mDrawString = clsFr.getMethod("func_175063_a", String.class, int.class, int.class, int.class);
            }

            Class<?> clsSave = Class.forName(SRP_SAVE_DATA);
            mSaveGet = clsSave.getMethod("get", clsWorld, int.class);
            mDeveDimsPhases = clsSave.getMethod("getDeveDimsPhases");
            mDeveLevel = clsSave.getMethod("getDeveLevel");
            mCurrentCode = clsSave.getMethod("getCurrentCode", int.class, int.class);
            mCurrentCodeDur = clsSave.getMethod("getCurrentCodeDuration", int.class, int.class);

            // 请求式进度快照（多人下客户端自己要不到 SRPSaveData 时用）
            try {
                clsCache = Class.forName("com.dhanantry.scapeandrunparasites.bestiary.client.gui.CurrentProgressClientCache");
                fCacheHasData = clsCache.getField("hasData");
                fCacheDim = clsCache.getField("dimension");
                fCachePhase = clsCache.getField("phase");
                Class<?> clsMsg = Class.forName("com.dhanantry.scapeandrunparasites.network.MsgRequestProgressSnapshot");
                reqMessage = clsMsg.getConstructor().newInstance();
                Class<?> clsMain = Class.forName("com.dhanantry.scapeandrunparasites.SRPMain");
                // This is a static field, hence get(null).
                netWrapper = clsMain.getField("network").get(null);
                mSendToServer = netWrapper.getClass().getMethod("sendToServer",
                        Class.forName("net.minecraftforge.fml.common.network.simpleimpl.IMessage"));
            } catch (Throwable throwable) {
                // 请求快照不可用——多人下状态可能读不到，但不影响单人
            }
            // Reached only when all required lookups succeeded; the snapshot fields may still be
            // null.
            available = true;
            DraleRiaTransformer.log("  SRP status HUD ready (top-right)");
        } catch (Throwable t) {
            available = false;
            lastError = String.valueOf(t);
            DraleRiaTransformer.log("  ! SRP status HUD unavailable: " + t);
        }
        return available;
    }

    /** 刷新缓存：单人读内存存档；多人读服务器同步或最近一次快照缓存。 */
    private static void refresh(Object mc) {
        // Events are cleared before any early return, so a missing world or a failed read shows an
        // empty list while cachedDim and cachedPhase keep their previous values.
        cachedEvents.clear();
        try {
            Object world = fWorld.get(mc);
            if (world == null) {
                return;
            }
            // The dimension comes from the player, not the world, and may be Integer.MIN_VALUE.
            int dim = dimensionOf(mc, world);
            cachedDim = dim;
            Object server = mGetServer.invoke(mc);
            // A null integrated server is what marks multiplayer.
            if (server == null) {
                // 多人：优先用服务器推送的状态
                mpMode = true;
                cachedEvents.clear();
                lastError = null;
                if (useSyncedEvents(dim)) {
                    return;
                }
                // 无新鲜同步 → 退回快照缓存；缓存也没有 → 向服务器请求快照（最多每 5 秒一次）
                readProgressSnapshot(dim);
                long now = System.currentTimeMillis();
                // A request is sent only while the phase is unknown, at most once every 5 seconds;
                // with lastRequestMs still 0, the first pass sends immediately.
                if (phaseUnknown && mSendToServer != null && now - lastRequestMs > 5000L) {
                    lastRequestMs = now;
                    mSendToServer.invoke(netWrapper, reqMessage);
                }
                return;
            }
            mpMode = false;
            Object serverLevel = mServerWorld.invoke(server, dim);
            if (serverLevel == null) {
                lastError = "服务端该维度未加载";
                return;
            }
            // get is static, hence the null receiver.
            Object data = mSaveGet.invoke(null, serverLevel, dim);
            if (data == null) {
                lastError = "SRPSaveData 为空";
                return;
            }
            // 当前维度的演化阶段：直接读 SRPSaveData 的每维度演化 map(dimEPid/dimEPevolution)，
            // 按 dim 查，保证切换维度时显示该维度的真实阶段。
            int phase = 0;
            // Walks dimEPid and dimEPevolution by index, up to the shorter list; the first id
            // equal to dim gives the phase. With ids [0, -1], evolutions [3, 5] and dim -1, the
            // phase is 5. No match leaves 0.
            try {
                Object idsObj = field(data, "dimEPid");
                Object evosObj = field(data, "dimEPevolution");
                if (idsObj instanceof List && evosObj instanceof List) {
                    List<?> ids = (List<?>) idsObj;
                    List<?> evos = (List<?>) evosObj;
                    for (int i = 0; i < ids.size() && i < evos.size(); i++) {
                        Object idObj = ids.get(i);
                        if (idObj instanceof Number && ((Number) idObj).intValue() == dim) {
                            Object evoObj = evos.get(i);
                            if (evoObj instanceof Number) phase = ((Number) evoObj).intValue();
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {
                // 读演化 map 失败则 phase 保持 0（不影响事件列表）
            }
            // The phase is stored before the slot loop, so if the loop throws, the phase is kept,
            // the event list stays partial and lastError is set.
            cachedPhase = phase;
            for (int i = 0; i < SLOTS; i++) {
                // 只显示"已激活"的事件（getCurrentCode 返回当前事件代，0=未激活）。
                int level = ((Number) mCurrentCode.invoke(data, dim, i)).intValue();
                if (level > 0) {
                    int remaining = 0;
                    try {
                        remaining = ((Number) mCurrentCodeDur.invoke(data, dim, i)).intValue();
                    } catch (Throwable ignored) {
                        // 剩余时间读不到则记 0
                    }
                    // The entry layout {slot, generation, seconds} is what eventLines reads
                    // through ev[0] and ev[2].
                    cachedEvents.add(new int[]{i, level, remaining});
                }
            }
            lastError = null;
        } catch (Throwable t) {
            lastError = String.valueOf(t);
        }
    }

    /**
     * Reads the player's dimension field through the class hierarchy. A null player, any failure
     * or a non-numeric value yields Integer.MIN_VALUE, which buildLines shows as "?".
     */
    private static int dimensionOf(Object mc, Object world) {
        try {
            Object player = fPlayer.get(mc);
            if (player != null) {
                // Entity.dimension（SRG field_71093_bK）
                Object dim = field(player, "field_71093_bK");
                if (dim instanceof Number) {
                    return ((Number) dim).intValue();
                }
            }
        } catch (Throwable ignored) {
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Searches declared fields from the runtime class up through its superclasses, so private and
     * inherited fields are found. Returns null when no class declares the name or access fails.
     */
    private static Object field(Object target, String name) {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (Throwable ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Draws nothing if init failed or there is no player. Exceptions are swallowed, and one is
     * logged only while lastError is null; the next successful refresh clears lastError, so a
     * later failure logs again.
     */
    public static void render(Object scaledResolution) {
        if (!init()) {
            return;
        }
        try {
            Object mc = mGetMc.invoke(null);
            if (mc == null || fPlayer.get(mc) == null) {
                return;
            }
            // 自节流：每秒最多刷新一次。
            long now = System.currentTimeMillis();
            if (now - lastRefreshMs > 1000L) {
                lastRefreshMs = now;
                refresh(mc);
            }
            // Lines are rebuilt on every call from the cache, even when refresh was skipped.
            List<String> lines = buildLines(mc);

            Object fr = font(mc);
            int sw = ((Number) mScaledWidth.invoke(scaledResolution)).intValue();
            int sh = ((Number) mScaledHeight.invoke(scaledResolution)).intValue();

            int[] widths = new int[lines.size()];
            int maxW = 0;
            for (int i = 0; i < lines.size(); i++) {
                // Widths are measured on the text with colour codes removed, since the codes take
                // no space when drawn.
                widths[i] = ((Number) mStringWidth.invoke(fr, strip(lines.get(i)))).intValue();
                if (widths[i] > maxW) {
                    maxW = widths[i];
                }
            }
            // For example, 4 lines give a box height of 4 * 10 + 2 = 42.
            int boxH = lines.size() * LINE_HEIGHT + PAD;
            // srpHudRight acts as a right margin, clamped so the box stays on screen. With sw 320,
            // maxW 100 and a margin of 10, x0 = 320 - 104 - 10 = 206.
            int x0 = Math.max(0, sw - maxW - 4 - clamp(DraleRiaConfig.srpHudRight, 0, Math.max(0, sw - (maxW + 4))));
            // srpHudY is clamped so the whole box fits vertically; a box taller than the screen
            // pins it to 0.
            int y0 = clamp(DraleRiaConfig.srpHudY, 0, Math.max(0, sh - boxH));

            // 绘制前后重置 GL 纹理/颜色状态，避免残留状态影响文字显示。
            restoreGlState();
            int y = y0;
            for (int i = 0; i < lines.size(); i++) {
                // Every line ends at x0 + maxW + 2. With x0 206, maxW 100 and a width of 60, lx is
                // 248 and the line ends at 308.
                int lx = x0 + (maxW + 4) - 2 - widths[i]; // 右对齐
                draw(fr, lines.get(i), lx, y);
                y += LINE_HEIGHT;
            }
            restoreGlState();
        } catch (Throwable t) {
            if (lastError == null) {
                lastError = String.valueOf(t);
                DraleRiaTransformer.log("  ! SRP status HUD render failed: " + t);
            }
        }
    }

    /** 组装浮层文本：标题行（维度/阶段）、事件标题、事件列表或提示、错误信息。 */
    private static List<String> buildLines(Object mc) {
        // Multiplayer shows a waiting hint while the phase is unknown and prints errors in grey;
        // single player prints errors in red.
        List<String> lines = new ArrayList<>();
        // A negative phase is displayed as 0; an unknown one in multiplayer as "?".
        int phase = cachedPhase < 0 ? 0 : cachedPhase;
        lines.add("§bSRP §f维度 " + (cachedDim == Integer.MIN_VALUE ? "?" : String.valueOf(cachedDim))
                + " §7| 演化阶段 §e" + (mpMode && phaseUnknown ? "?" : String.valueOf(phase)));
        lines.add("§7正在活动的扰动事件：");
        if (mpMode) {
            if (phaseUnknown) {
                lines.add("§7等待服务器同步…");
            } else if (cachedEvents.isEmpty()) {
                lines.add("§7(无)");
            } else {
                lines.addAll(eventLines());
            }
            if (lastError != null) {
                lines.add("§7" + lastError);
            }
            return lines;
        }
        if (cachedEvents.isEmpty()) {
            lines.add("§7(无)");
            if (lastError != null) {
                lines.add("§c" + lastError);
            }
            return lines;
        }
        lines.addAll(eventLines());
        if (lastError != null) {
            lines.add("§c" + lastError);
        }
        return lines;
    }

    /** 事件列表：每项 "d<id>:<剩余秒>s"，每行 PER_LINE 个，最多 MAX_LINES 行，超出以 "…" 结尾。 */
    private static List<String> eventLines() {
        List<String> lines = new ArrayList<>();
        // With 11 events, shown is 8. A line break is inserted before index 4, and the second line
        // gets ",…" appended.
        int shown = Math.min(cachedEvents.size(), PER_LINE * MAX_LINES);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < shown; i++) {
            int[] ev = cachedEvents.get(i);
            // Negative remaining seconds are shown as 0.
            int remaining = Math.max(0, ev[2]);
            if (i > 0 && i % PER_LINE == 0) {
                lines.add(sb.toString());
                sb.setLength(0);
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append("d").append(ev[0]).append(':').append(remaining).append('s');
        }
        if (sb.length() > 0) {
            // The ellipsis goes only on the last line, and only when entries were cut off.
            if (cachedEvents.size() > shown) {
                sb.append(",…");
            }
            lines.add(sb.toString());
        }
        return lines;
    }

    /**
     * Chooses float or int coordinates to match the overload init found. The base colour is white;
     * § codes inside the text can still recolour it.
     */
    private static void draw(Object fr, String text, int x, int y) throws Exception {
        Class<?>[] params = mDrawString.getParameterTypes();
        if (params[1] == float.class) {
            mDrawString.invoke(fr, text, (float) x, (float) y, 0xFFFFFF);
        } else {
            mDrawString.invoke(fr, text, x, y, 0xFFFFFF);
        }
    }

    /**
     * The font renderer is read from the client on each call, not cached.
     */
    private static Object font(Object mc) throws Exception {
        return clsMc.getField("field_71466_p").get(mc);
    }

    /**
     * Resolves the two GL-state handles on first use, then enables texturing and resets the colour
     * to opaque white. Failures are ignored, and resolution is tried again on the next call while
     * the handles are null.
     */
    private static void restoreGlState() {
        try {
            if (mGlEnableTexture == null || mGlColor == null) {
                Class<?> clsGl = Class.forName("net.minecraft.client.renderer.GlStateManager");
                mGlEnableTexture = clsGl.getMethod("func_179098_w");
                mGlColor = clsGl.getMethod("func_179131_c", float.class, float.class, float.class, float.class);
            }
            mGlEnableTexture.invoke(null);
            mGlColor.invoke(null, 1f, 1f, 1f, 1f);
        } catch (Throwable ignored) {
            // best-effort
        }
    }

    /**
     * replaceAll takes a regex; "§." removes each section sign together with the character after
     * it.
     */
    private static String strip(String s) {
        return s.replaceAll("§.", ""); // 去掉 § + 颜色码，量度纯文本宽度
    }

    /**
     * Assumes lo <= hi; callers pass Math.max(0, …) as hi, so that holds.
     */
    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /**
     * 从 CurrentProgressClientCache 经反射读最近一次服务器快照（静态字段）。
     * 命中缓存且维度匹配→取阶段；否则阶段置未知。
     */
    private static void readProgressSnapshot(int dim) {
        // A snapshot counts only when hasData is TRUE and its dimension equals dim. Otherwise, or
        // on any read error, phaseUnknown becomes true and cachedPhase keeps its previous value.
        try {
            if (fCacheHasData != null && Boolean.TRUE.equals(fCacheHasData.get(null))
                    && fCacheDim != null && ((Number) fCacheDim.get(null)).intValue() == dim) {
                cachedPhase = ((Number) fCachePhase.get(null)).intValue();
                phaseUnknown = false;
                return;
            }
        } catch (Throwable ignored) {
            // best-effort：读不到就当未知
        }
        phaseUnknown = true;
    }

    /** 服务器推送到达时调用。 */
    public static void acceptSync(int dim, int phase, int[] ids, int[] levels, int[] seconds) {
        if (!loggedSync) { // 仅首次记录，确认同步包确实到达本类
            loggedSync = true;
            DraleRiaTransformer.log("  SrpStatusHud: 已收到服务器同步（维度 " + dim + "，阶段 " + phase
                    + "，事件 " + (ids == null ? 0 : ids.length) + " 个）");
        }
        // The arrays are kept by reference, not copied. Null arrays become empty so that
        // useSyncedEvents can read their lengths.
        syncAtMs = System.currentTimeMillis();
        syncDim = dim;
        syncPhase = phase;
        syncIds = ids == null ? new int[0] : ids;
        syncLevels = levels == null ? new int[0] : levels;
        syncSeconds = seconds == null ? new int[0] : seconds;
    }

    /**
     * 用服务器同步数据填充事件列表（多人首选来源）。返回 true 表示同步可用已填充。
     * 同步可用时同时接管阶段（服务器权威）。
     */
    private static boolean useSyncedEvents(int dim) {
        // A sync is used only if it names the current dimension and is at most 3000 ms old, so a
        // push at t=10000 serves refreshes up to t=13000.
        if (syncDim != dim) {
            return false; // 维度不匹配或同步未到
        }
        if (System.currentTimeMillis() - syncAtMs > SYNC_FRESH_MS) {
            return false; // 已过期 → 不卡旧数据，退回其它来源
        }
        // When used, the sync overrides the phase and clears phaseUnknown, so refresh skips the
        // snapshot path and sends no request.
        cachedPhase = syncPhase;
        phaseUnknown = false;
        cachedEvents.clear();
        // syncIds sets the count. A missing level counts as 0, so that entry is dropped. A missing
        // remaining time counts as 0.
        for (int i = 0; i < syncIds.length; i++) {
            int lvl = i < syncLevels.length ? syncLevels[i] : 0;
            int remaining = i < syncSeconds.length ? syncSeconds[i] : 0;
            if (lvl > 0) { // 只列已激活的事件（>0），未激活(0)不显示
                cachedEvents.add(new int[]{syncIds[i], lvl, remaining});
            }
        }
        return true;
    }
}
