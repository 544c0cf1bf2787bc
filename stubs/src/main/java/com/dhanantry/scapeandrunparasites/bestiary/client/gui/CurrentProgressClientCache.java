// Stand-in for SRParasites' CurrentProgressClientCache: the client's copy of the last progress
// snapshot the server sent (dimension and evolution phase).
package com.dhanantry.scapeandrunparasites.bestiary.client.gui;

public class CurrentProgressClientCache {
    public static boolean hasData;
    public static int dimension;
    public static int phase;
}
