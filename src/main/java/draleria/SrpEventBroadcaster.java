/*
 * Every 20th server tick end, this reads per-slot codes from an SRPSaveData object through
 * reflection. It does this for each loaded world that has a player, and sends one
 * SrpEventSyncPacket per such world to that dimension. onServerTick checks the tick phase, the
 * config flag and SrpNet.ready, and resolves reflection handles lazily in init. It then walks the
 * server's world array into broadcastWorld, which derives the dimension and calls buildAndSend.
 * buildAndSend collects active slots and asks readPhase for the evolution value. The counters and
 * log-once flags are instance fields shared by every world of a pass, and an uncaught failure
 * triggers a back-off and a fresh init.
 */
package draleria;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class SrpEventBroadcaster {

    /**
     * Resolved by name in init; if this class cannot be loaded, init throws and onServerTick backs
     * off and retries later.
     */
    private static final String SAVE_DATA =
            "com.dhanantry.scapeandrunparasites.world.SRPSaveData";
    /**
     * Slot indexes 0..29 are polled per dimension; this matches SrpEventSyncPacket's cap of 30, so
     * every collected slot fits in one packet.
     */
    private static final int SLOTS = 30;
    /**
     * tick is pre-incremented and reset to 0 when it reaches this, so the body runs once every 20
     * END ticks.
     */
    private static final int INTERVAL = 20;

    private int tick;
    private boolean failed;
    private boolean loggedStart;
    private boolean loggedNoData;
    /**
     * -1 never equals a real count, so the first pass always logs.
     */
    private int lastCount = -1;

    private Object fml;
    /**
     * Doubles as the initialized marker: null means init must run before any handle below is used.
     */
    private Class<?> clsSave;
    private Method mSaveGet, mCurrentCode, mCurrentCodeDur, mGetServer;
    private Field fWorlds, fPlayerEntities, fPlayerDimension;
    private Field fDimEpId, fDimEpEvolution;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || failed) return;
        if (!DraleRiaConfig.srpStatusNetwork) return;
        if (++tick < INTERVAL) return;
        tick = 0;
        try {
            // Without a registered channel and its sendToDimension method, nothing is read and no
            // handles are resolved.
            if (!SrpNet.ready()) return;
            // init runs on first use and again after any failure, because the catch below clears
            // clsSave.
            if (clsSave == null) init();

            Object server = mGetServer.invoke(fml);
            if (server == null) return;
            Object worlds = fWorlds.get(server);
            // Only an array is walked; any other type, or null, skips the whole pass silently.
            if (worlds == null || !worlds.getClass().isArray()) return;

            int sentWorlds = 0;
            int n = Array.getLength(worlds);
            for (int i = 0; i < n; i++) {
                Object w = Array.get(worlds, i);
                if (w != null) {
                    sentWorlds += broadcastWorld(w);
                }
            }
            if (sentWorlds > 0 && !loggedStart) {
                loggedStart = true;
                DraleRiaTransformer.log("  SrpEventBroadcaster: 已开始单播（上一轮 "
                        + sentWorlds + " 个世界）");
            }
        } catch (Throwable t) {
            if (!failed) {
                failed = true;
                DraleRiaTransformer.log("  ! SrpEventBroadcaster 本轮失败：" + t);
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                for (String ln : sw.toString().split("\n")) {
                    DraleRiaTransformer.log("      " + ln.trim());
                }
            }
            // back off before retrying, and re-resolve reflection handles
            tick = -400;
            clsSave = null;
            failed = false;
        }
    }

    /**
     * Returns 1 when a packet was sent for this world and 0 otherwise, so the caller's sum counts
     * worlds served. A world with no non-null player is skipped, and a reflection error here
     * returns 0 without reaching the back-off.
     */
    private int broadcastWorld(Object world) {
        try {
            Object playersObj = fPlayerEntities.get(world);
            if (!(playersObj instanceof List)) return 0;
            List<?> players = (List<?>) playersObj;
            if (players.isEmpty()) return 0;

            Object firstPlayer = null;
            for (Object o : players) {
                if (o != null) {
                    firstPlayer = o;
                    break;
                }
            }
            if (firstPlayer == null) return 0;

            // The dimension is taken from the first non-null player's dimension field, not from
            // the world object.
            int dim = ((Number) fPlayerDimension.get(firstPlayer)).intValue();
            return buildAndSend(world, dim) ? 1 : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Returns false without sending when the save data is null or any step throws. loggedNoData is
     * never reset, so only the first null result is ever logged.
     */
    private boolean buildAndSend(Object world, int dim) {
        try {
            Object sd = mSaveGet.invoke(null, world, dim);
            if (sd == null) {
                if (!loggedNoData) {
                    loggedNoData = true;
                    DraleRiaTransformer.log("  SrpEventBroadcaster: SRPSaveData 读取为空（维度 " + dim + "）");
                }
                return false;
            }

            int[] tmpIds = new int[SLOTS];
            int[] tmpLv = new int[SLOTS];
            int[] tmpSec = new int[SLOTS];
            int cnt = 0;
            // Slots with a code above 0 are packed to the front. For example, code 2 at slot 3 and
            // code 1 at slot 7 give ids [3,7], levels [2,1] and cnt 2, and copyOf trims each array
            // to length 2.
            for (int i = 0; i < SLOTS; i++) {
                int code = ((Number) mCurrentCode.invoke(sd, dim, i)).intValue();
                if (code > 0) {
                    int t = 0;
                    // A failing duration call leaves t at 0 instead of dropping the slot; negative
                    // durations are clamped to 0 below.
                    try {
                        t = ((Number) mCurrentCodeDur.invoke(sd, dim, i)).intValue();
                    } catch (Throwable ignore) {
                    }
                    tmpIds[cnt] = i;
                    tmpLv[cnt] = code;
                    tmpSec[cnt] = Math.max(0, t);
                    cnt++;
                }
            }

            // lastCount is one field for all worlds, so a line is logged whenever cnt differs from
            // the previous world handled, not per dimension.
            if (cnt != lastCount) {
                lastCount = cnt;
                DraleRiaTransformer.log("  SrpEventBroadcaster: 维度 " + dim + " 生效扰动 " + cnt + " 个");
            }

            SrpNet.sendToDimension(new SrpEventSyncPacket(
                            dim, readPhase(sd, dim),
                            Arrays.copyOf(tmpIds, cnt), Arrays.copyOf(tmpLv, cnt),
                            Arrays.copyOf(tmpSec, cnt)),
                    dim);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * dimEPid and dimEPevolution are read as parallel lists: the first index whose id equals dim
     * gives the evolution value at the same index. Missing lists, non-numeric entries, no match or
     * any error all yield 0, and the loop stops at the shorter list.
     */
    private int readPhase(Object sd, int dim) {
        try {
            Object idsO = fDimEpId.get(sd);
            Object evsO = fDimEpEvolution.get(sd);
            if (!(idsO instanceof List) || !(evsO instanceof List)) return 0;
            List<?> ids = (List<?>) idsO;
            List<?> evs = (List<?>) evsO;
            for (int i = 0; i < ids.size() && i < evs.size(); i++) {
                Object idO = ids.get(i);
                if (idO instanceof Number && ((Number) idO).intValue() == dim) {
                    Object evO = evs.get(i);
                    return evO instanceof Number ? ((Number) evO).intValue() : 0;
                }
            }
        } catch (Throwable ignore) {
        }
        return 0;
    }

    /**
     * Each platform class is looked up through this class's loader without being initialized, and
     * any missing class, method or field propagates to onServerTick's catch. clsSave is set before
     * its methods are resolved, but a later failure here is still undone by that catch.
     */
    private void init() throws Exception {
        Class<?> fmlCh = Class.forName(
                "net.minecraftforge.fml.common.FMLCommonHandler", false,
                SrpEventBroadcaster.class.getClassLoader());
        fml = fmlCh.getMethod("instance").invoke(null);
        mGetServer = fml.getClass().getMethod("getMinecraftServerInstance");

        Class<?> clsServer = Class.forName(
                "net.minecraft.server.MinecraftServer", false,
                SrpEventBroadcaster.class.getClassLoader());
        // The first name is tried, then the second, each searched up the superclass chain.
        fWorlds = field(clsServer, "field_71305_c", "worlds");

        Class<?> clsWorld = Class.forName(
                "net.minecraft.world.World", false,
                SrpEventBroadcaster.class.getClassLoader());
        fPlayerEntities = field(clsWorld, "field_73010_i", "playerEntities");

        Class<?> clsEntity = Class.forName(
                "net.minecraft.entity.Entity", false,
                SrpEventBroadcaster.class.getClassLoader());
        fPlayerDimension = field(clsEntity, "field_71093_bK", "dimension");

        clsSave = Class.forName(SAVE_DATA);
        // get is invoked with a null receiver, passing the world and the dimension.
        mSaveGet = clsSave.getMethod("get", clsWorld, int.class);
        mCurrentCode = clsSave.getMethod("getCurrentCode", int.class, int.class);
        mCurrentCodeDur = clsSave.getMethod("getCurrentCodeDuration", int.class, int.class);
        fDimEpId = field(clsSave, "dimEPid", "dimEPid");
        fDimEpEvolution = field(clsSave, "dimEPevolution", "dimEPevolution");
    }

    /**
     * Tries srg first and falls back to mcp; only the NoSuchFieldException from the mcp lookup
     * escapes.
     */
    private static Field field(Class<?> cls, String srg, String mcp) throws NoSuchFieldException {
        try {
            return field(cls, srg);
        } catch (NoSuchFieldException e) {
            return field(cls, mcp);
        }
    }

    private static Object getField(Object obj, String srg, String mcp) throws Exception {
        Field f = field(obj.getClass(), srg, mcp);
        return f.get(obj);
    }

    /**
     * Searches declared fields from cls up to, but not including, Object, so private fields of
     * superclasses are found. setAccessible lets later get calls read them.
     */
    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Class<?> c = cls;
        while (c != null && c != Object.class) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
