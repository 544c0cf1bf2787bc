/*
 * Runs SRParasites save-data logic with the mod's patches inside the booted game. Each scenario
 * registers dimensions and evolution phases in SRPSaveData, starts or ends dislo events or posts
 * world ticks, and returns numbers or messages. Each test compares these with a fix switched on
 * and then off in the config.
 */
package draleria;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.dhanantry.scapeandrunparasites.SRPMain;
import com.dhanantry.scapeandrunparasites.entity.ai.misc.EntityParasiteBase;
import com.dhanantry.scapeandrunparasites.util.config.SRPConfigSystems;
import com.dhanantry.scapeandrunparasites.world.SRPSaveData;
import net.minecraft.world.EnumDifficulty;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/** SRParasites save data and its event handler. */
public class DisloTest {

    static World world(int dim) {
        return FMLCommonHandler.instance().getMinecraftServerInstance().func_71218_a(dim);
    }

    static SRPSaveData data() {
        return SRPSaveData.get(world(0), 88);
    }

    /**
     * Registers the dimension with the given phase, starts dislo 4 there and applies it to a new
     * parasite; both calls within one run share the same save data.
     */
    static double fourStat(int dim, int phase) {
        SRPSaveData data = data();
        data.dimEPid.add(dim);
        data.dimEPevolution.add(phase);
        data.startDislo(dim, 4, 1, 60, world(dim));
        EntityParasiteBase parasite = new EntityParasiteBase(world(dim));
        SRPMain.handlers.applyDislo(parasite, data, dim);
        return parasite.attackDamage;
    }

    public static String fourStatFactors() {
        return fourStat(0, 3) + " " + fourStat(-1, 11);
    }

    @Test
    public void disloFourUsesThePhaseMultiplier() throws Exception {
        String cfg = "[dislo]\nfourStatPhase3=1.2\nfourStatMultiplier=1.75\n";
        // The asserted damages fit a base of 4. Phase 3 uses fourStatPhase3, giving 4 × 1.2 = 4.8,
        // and phase 11 uses fourStatMultiplier, giving 4 × 1.75 = 7.0. With fixFourStat=false,
        // both phases give 8.0.
        assertEquals("4.8 7.0", Host.run(cfg, DisloTest.class, "fourStatFactors"));
        assertEquals("8.0 8.0", Host.run(cfg + "fixFourStat=false\n", DisloTest.class, "fourStatFactors"));
    }

    /**
     * Posts server-side tick events of one phase for the given world, as the server loop would.
     */
    static void worldTick(World w, TickEvent.Phase phase, int times) {
        for (int i = 0; i < times; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, phase, w));
        }
    }

    public static String cooldownPerDimension() {
        // With disloSeconds=1, a dimension's dislo counts down once per 20 of that dimension's own
        // START ticks.
        SRPConfigSystems.disloSeconds = 1;
        SRPSaveData data = data();
        for (int dim : new int[] {0, -1}) {
            data.dimEPid.add(dim);
            data.dimEPevolution.add(1);
            data.startDislo(dim, 3, 1, 5, world(dim));
        }
        // World 0 gets 19 START ticks, one short of 20. The END ticks, the client-world ticks and
        // dimension -1's 10 ticks must not add to that count, so both durations still read 5.
        worldTick(world(0), TickEvent.Phase.START, 19);
        worldTick(world(0), TickEvent.Phase.END, 5);
        World client = new World(0, true);
        worldTick(client, TickEvent.Phase.START, 5);
        worldTick(world(-1), TickEvent.Phase.START, 10);
        String before = data.getCurrentCodeDuration(0, 3) + " " + data.getCurrentCodeDuration(-1, 3);
        // The twentieth START tick in world 0 drops only world 0's duration to 4, while dimension
        // -1 stays at 5.
        worldTick(world(0), TickEvent.Phase.START, 1);
        return before + " | " + data.getCurrentCodeDuration(0, 3) + " " + data.getCurrentCodeDuration(-1, 3);
    }

    @Test
    public void disloCooldownCountsPerDimension() throws Exception {
        assertEquals("5 5 | 4 5", Host.run(null, DisloTest.class, "cooldownPerDimension"));
    }

    public static String messages() {
        return data().getMessageStartEnd(2, true) + " / " + data().getMessageStartEnd(2, false) + " / "
                + data().getMessageStartEnd(3, true);
    }

    @Test
    public void disloMessagesComeFromTheConfig() throws Exception {
        // The custom start text is used, the empty end text falls back to the built-in message,
        // and dislo 3 keeps its default. With enableDisloMessages=false, the English messages
        // return and the config texts are ignored.
        String cfg = "[dislo]\nmsg.2.start=§c自定义开始\nmsg.2.end=\n";
        assertEquals("§c自定义开始 / §e扰动编号2：寄群停止了它们的悼亡。 / §c扰动编号3：寄群开始了它们的暗杀行动。",
                Host.run(cfg, DisloTest.class, "messages"));
        assertEquals("Dislo 2 started / Dislo 2 ended / Dislo 3 started",
                Host.run(cfg + "[fixes]\nenableDisloMessages=false\n", DisloTest.class, "messages"));
    }

    public static String endDisloTwo() {
        data().startDislo(0, 2, 1, 30, world(0));
        try {
            data().endDislo(0, 2, world(0));
            // Chat index 1 holds the message shown when dislo 2 ends, as the assertion shows.
            return "ended " + data().getCurrentCode(0, 2) + " " + world(0).chat.get(1);
        } catch (IllegalArgumentException e) {
            // The exception message is returned as the result so the test can compare it when the
            // crash fix is off.
            return e.getMessage();
        }
    }

    @Test
    public void endingDisloTwoNoLongerThrows() throws Exception {
        assertEquals("ended 0 §e扰动编号2：寄群停止了它们的悼亡。", Host.run(null, DisloTest.class, "endDisloTwo"));
        assertEquals("bound must be positive",
                Host.run("[fixes]\nenableDisloCrashFix=false\n", DisloTest.class, "endDisloTwo"));
    }

    public static String evolutionPoints() {
        SRPSaveData data = data();
        // Sets choice 3, with dimension 0 on easy and -1 on normal. With ignoreDifficultyEvolution
        // off, the same 10 kills count as 0 and 100.
        data.choice = 3;
        world(0).difficulty = EnumDifficulty.EASY;
        world(-1).difficulty = EnumDifficulty.NORMAL;
        data.setTotalKills(0, 10, world(0));
        data.setTotalKills(-1, 10, world(-1));
        return data.totalKills.get(0) + " " + data.totalKills.get(-1);
    }

    @Test
    public void evolutionPointsIgnoreDifficulty() throws Exception {
        assertEquals("10 10", Host.run(null, DisloTest.class, "evolutionPoints"));
        assertEquals("0 100", Host.run("[fixes]\nignoreDifficultyEvolution=false\n", DisloTest.class, "evolutionPoints"));
    }
}
