// Stand-in for Towny (not the real one): town plots over every height, each of one resident.
package com.palmergames.bukkit.towny.utils;

import com.palmergames.bukkit.towny.object.TownyPermission;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

import standin.Area;

public final class PlayerCacheUtil {
    public static final List<Area> PLOTS = new CopyOnWriteArrayList<>();

    private PlayerCacheUtil() {
    }

    /** False inside another resident's plot. */
    public static boolean getCachePermission(Player player, Location location, Material material, TownyPermission.ActionType action) {
        return PLOTS.stream().noneMatch(p -> p.holds(location) && !p.members().contains(player.getName()));
    }
}
