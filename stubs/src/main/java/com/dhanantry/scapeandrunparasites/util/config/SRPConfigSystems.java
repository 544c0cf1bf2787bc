// Stand-in for SRParasites' SRPConfigSystems: the dislo (disturbance) settings and message texts.
package com.dhanantry.scapeandrunparasites.util.config;

public class SRPConfigSystems {
    /** Seconds between dislo cooldown steps. */
    public static int disloSeconds = 30;
    /** Dislo 4 stat level; used as an int, so 1.5 gives level 1. */
    public static double dislostats = 1.5D;
    /** Blocks within which the node compass sees nodes. */
    public static int compassRange = 256;
    /** Flying parasites a world may hold. */
    public static int mobAirCap = 10;
    /** Phase from which colonies may spawn. */
    public static int colonyPhase = 8;
    public static String disloMessage0Start = "Dislo 0 started";
    public static String disloMessage0End = "Dislo 0 ended";
    public static String disloMessage1Start = "Dislo 1 started";
    public static String disloMessage1End = "Dislo 1 ended";
    public static String disloMessage2Start = "Dislo 2 started";
    public static String disloMessage2End = "Dislo 2 ended";
    public static String disloMessage3Start = "Dislo 3 started";
    public static String disloMessage3End = "Dislo 3 ended";
    public static String disloMessage4Start = "Dislo 4 started";
    public static String disloMessage4End = "Dislo 4 ended";
}
