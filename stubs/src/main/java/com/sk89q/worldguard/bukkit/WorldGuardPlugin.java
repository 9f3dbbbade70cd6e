// Stand-in for WorldGuard (not the real one).
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;

import org.bukkit.entity.Player;

/**
 * Not a plugin here; WorldGuard's extends JavaPlugin.
 */
public final class WorldGuardPlugin {
    private static final WorldGuardPlugin INSTANCE = new WorldGuardPlugin();

    public static WorldGuardPlugin inst() { return INSTANCE; }
    public LocalPlayer wrapPlayer(Player player) { return new LocalPlayer(player.getName()); }
}
