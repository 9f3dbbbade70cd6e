// Stand-in for WorldGuard (not the real one): the regions of every world.
package com.sk89q.worldguard.protection.regions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Area;

public class RegionContainer {
    public static final List<Area> REGIONS = new CopyOnWriteArrayList<>();

    public RegionQuery createQuery() { return new RegionQuery(); }
}
