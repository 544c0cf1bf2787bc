// Stand-in for SRParasites' SRPSaveData: the saved evolution phase, evolution points and active
// dislo (disturbance) events of each dimension. One instance holds the whole game's data.
package com.dhanantry.scapeandrunparasites.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.dhanantry.scapeandrunparasites.util.config.SRPConfig;
import com.dhanantry.scapeandrunparasites.util.config.SRPConfigSystems;
import net.minecraft.world.World;

public class SRPSaveData {
    private static SRPSaveData data;
    private final Random rand = new Random();

    /** Parallel lists: dimension id and its evolution phase. */
    public List<Integer> dimEPid = new ArrayList<Integer>();
    public List<Integer> dimEPevolution = new ArrayList<Integer>();
    /** World-creation choice: 0 easy, 1 normal, 2 hard, 3 impossible. */
    public int choice = 1;
    public final Map<Integer, Integer> totalKills = new HashMap<Integer, Integer>();
    /** dimension -> slot (the dislo code) -> {level, seconds left}. */
    private final Map<Integer, int[][]> codes = new HashMap<Integer, int[][]>();
    /** Corpses dislo 2 can still send its parasites to. */
    public final List<Integer> disloTwoCorpses = new ArrayList<Integer>();

    public static SRPSaveData get(World world, int id) {
        if (data == null) data = new SRPSaveData();
        return data;
    }

    public int getEvolutionPhase(int dim) {
        int i = dimEPid.indexOf(dim);
        return i < 0 ? 0 : dimEPevolution.get(i);
    }

    /** The evolution phase of every dimension, in dimEPid order. */
    public List<Integer> getDeveDimsPhases() {
        return dimEPevolution;
    }

    /** The overworld's evolution phase. */
    public int getDeveLevel() {
        return getEvolutionPhase(0);
    }

    private int[][] codes(int dim) {
        int[][] c = codes.get(dim);
        if (c == null) codes.put(dim, c = new int[30][2]);
        return c;
    }

    public int getCurrentCode(int dim, int slot) {
        return codes(dim)[slot][0];
    }

    public int getCurrentCodeDuration(int dim, int slot) {
        return codes(dim)[slot][1];
    }

    public void startDislo(int dim, int code, int level, int seconds, World world) {
        codes(dim)[code][0] = level;
        codes(dim)[code][1] = seconds;
        world.chat.add(getMessageStartEnd(code, true));
    }

    /** Counts the active events of a dimension down by {@code amount} seconds; ends those run out. */
    public void reduceCodesCooldown(int dim, int amount, World world) {
        int[][] c = codes(dim);
        for (int code = 0; code < c.length; code++) {
            if (c[code][0] <= 0) continue;
            c[code][1] -= amount;
            if (c[code][1] <= 0) endDislo(dim, code, world);
        }
    }

    public void endDislo(int dim, int code, World world) {
        codes(dim)[code][0] = 0;
        codes(dim)[code][1] = 0;
        if (code == 2) {
            this.disloNumber2();
        }
        world.chat.add(getMessageStartEnd(code, false));
    }

    /** Sends the wandering parasites of dislo 2 to one of the corpses left. */
    public int disloNumber2() {
        return disloTwoCorpses.remove(rand.nextInt(disloTwoCorpses.size()));
    }

    public String getMessageStartEnd(int code, boolean start) {
        switch (code) {
            case 0:
                return start ? SRPConfigSystems.disloMessage0Start : SRPConfigSystems.disloMessage0End;
            case 1:
                return start ? SRPConfigSystems.disloMessage1Start : SRPConfigSystems.disloMessage1End;
            case 2:
                return start ? SRPConfigSystems.disloMessage2Start : SRPConfigSystems.disloMessage2End;
            case 3:
                return start ? SRPConfigSystems.disloMessage3Start : SRPConfigSystems.disloMessage3End;
            case 4:
                return start ? SRPConfigSystems.disloMessage4Start : SRPConfigSystems.disloMessage4End;
            default:
                return "";
        }
    }

    /** Adds evolution points gained in a dimension, weighted by the creation choice, capped by difficulty. */
    public void setTotalKills(int dim, int gained, World world) {
        double factor;
        switch (this.choice) {
            case 0:
                factor = 0.5D;
                break;
            case 1:
                factor = 1D;
                break;
            case 2:
                factor = 3D;
                break;
            case 3:
                factor = 10D;
                break;
            default:
                factor = 1D;
                break;
        }
        int add = (int) (gained * factor);
        int cap = world.func_175659_aa().func_151525_a() / 2 * SRPConfig.evolutionPointCap;
        if (add > cap) add = cap;
        Integer old = totalKills.get(dim);
        totalKills.put(dim, (old == null ? 0 : old) + add);
    }
}
