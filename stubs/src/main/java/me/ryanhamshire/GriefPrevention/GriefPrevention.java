// Stand-in for GriefPrevention (not the real one).
package me.ryanhamshire.GriefPrevention;

public class GriefPrevention {
    public static GriefPrevention instance = new GriefPrevention();
    public final DataStore dataStore = new DataStore();
}
