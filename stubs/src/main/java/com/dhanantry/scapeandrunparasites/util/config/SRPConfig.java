// Stand-in for SRParasites' SRPConfig: evolution settings.
package com.dhanantry.scapeandrunparasites.util.config;

public class SRPConfig {
    /** The most evolution points one gain may add. */
    public static int evolutionPointCap = 100;
    /** Kills past which a primitive evolves to its adapted form. */
    public static int adaptedKills = 5;
}
