/*
 * Checks the Spigot update endpoint whenever an operator joins and tells that operator if the
 * published version differs from the running one. The constructor registers the listener itself,
 * so creating the object is enough to enable it. The HTTP request runs on an async task. Messages
 * go back through a main-thread task before sendMessage builds them from the lang file with prefix
 * and version placeholders.
 */
package com.fendania.ezsuperpickaxes;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateChecker implements Listener {

    private final EzSuperPickaxes plugin;
    private final String currentVersion;
    private final int resourceId = 126299; // Spigot resource ID

    public UpdateChecker(EzSuperPickaxes plugin) {
        this.plugin = plugin;
        this.currentVersion = plugin.getDescription().getVersion();
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    private void sendMessage(Player player, String path, String latestVersion, String currentVersion) {
        FileConfiguration lang = plugin.getLang();

        // Get message with fallback
        String message = lang.getString(path);
        // Keys under messages.updates. fall back to the same path without the leading messages.
        // segment, for example updates.available.
        if (message == null && path.startsWith("messages.updates.")) {
            // Fallback for older lang versions
            String legacyPath = path.replaceFirst("messages\\.", "");
            message = lang.getString(legacyPath);
        }
        if (message == null) {
            // When neither key exists, the missing path is logged and shown to the player instead
            // of sending nothing.
            plugin.logWarning("Missing language key: " + path);
            message = "&cMissing message key: " + path;
        }

        // Get prefix
        String prefix = lang.getString("prefix", "");

        // Replace placeholders
        message = message.replace("%prefix%", prefix)
                .replace("%latest%", latestVersion)
                .replace("%current%", currentVersion)
                .replace("%version%", currentVersion)
                .replace("[LATEST]", latestVersion)
                .replace("[CURRENT]", currentVersion)
                .replace("[VERSION]", latestVersion);

        player.sendMessage(EzSuperPickaxes.color(message));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Only operators trigger the check, so other joins make no network request.
        if (!player.isOp()) return;

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                URL url = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + resourceId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                String latestVersion;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    // The endpoint answers with the version as plain text, and only the first line
                    // is read.
                    latestVersion = reader.readLine();
                }

                if (latestVersion == null) return; // No response from API

                String normalizedLatest = latestVersion.trim();
                if (normalizedLatest.isEmpty()) return;

                // Any textual difference, ignoring case, counts as an update. Versions are not
                // compared numerically, so a lower remote version also triggers the messages.
                if (!currentVersion.equalsIgnoreCase(normalizedLatest)) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        // Show both update messages
                        sendMessage(player, "messages.updates.available", normalizedLatest, currentVersion);
                        sendMessage(player, "messages.updates.download", normalizedLatest, currentVersion);
                    });
                }
            } catch (Exception ex) {
                plugin.getLogger().warning("Could not check for updates: " + ex.getMessage());
                // Failures also notify the operator, passing an empty latest version because none
                // was read.
                Bukkit.getScheduler().runTask(plugin, () ->
                    sendMessage(player, "messages.updates.error", "", currentVersion));
            }
        });
    }
}
