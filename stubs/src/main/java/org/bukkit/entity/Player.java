// Stand-in for the Bukkit API (not the real one): an online player. Messages and sounds are printed
// on the console and kept for tests to read. Permissions are an operator's.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    private final String name;
    private final boolean op;
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(String name, boolean op, World world) {
        this.name = name;
        this.op = op;
        // The location never changes from 0, 64, 0.
        this.location = new Location(world, 0, 64, 0);
    }

    @Override
    public String getName() { return name; }
    /**
     * Always the name-derived offline-mode UUID, unlike online-mode servers.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    /**
     * Always true, unlike Bukkit once the player quits.
     */
    public boolean isOnline() { return true; }
    public boolean isOp() { return op; }

    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        System.out.println("[" + name + " hears " + sound + "]");
    }

    public Location getLocation() { return location.clone(); }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
}
