/*
 * Serves PlaceholderAPI requests under the ezsp prefix for one player at a time. Mining counters
 * and recent drops come from the plugin's stats manager and need no pickaxe. Every other key first
 * asks the plugin for the player's single super pickaxe and its stored id, then reads its display
 * name, configured radius or durability. The plugin is read on each request, so live config and
 * stats are always used.
 */
package com.fendania.ezsuperpickaxes;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class EzspPlaceholderExpansion extends PlaceholderExpansion {

    private final EzSuperPickaxes plugin;

    public EzspPlaceholderExpansion(EzSuperPickaxes plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "ezsp";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads its expansions.
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        // Blank or missing input returns an empty string rather than null, so the placeholder is
        // replaced by nothing.
        if (player == null || params == null || params.isBlank()) return "";

        PlayerStatsManager stats = plugin.getStatsManager();

        if (params.equalsIgnoreCase("blocks_mined")) {
            return String.valueOf(stats.getPlayerBlocksMined(player.getUniqueId()));
        }
        if (params.equalsIgnoreCase("blocks_mined_commas")) {
            return stats.getPlayerBlocksMinedWithCommas(player.getUniqueId());
        }
        if (params.equalsIgnoreCase("global_blocks_mined")) {
            return String.valueOf(stats.getGlobalBlocksMined());
        }
        // Unlike the other keys, this prefix is matched case-sensitively. A non-numeric suffix
        // ends as "none", and so does an amount of zero or less, through the empty list.
        if (params.startsWith("obtained_")) {
            String value = params.substring("obtained_".length());
            try {
                int amount = Integer.parseInt(value);
                List<String> obtained = stats.getRecentObtained(player.getUniqueId(), amount);
                return obtained.isEmpty() ? "none" : String.join(", ", obtained);
            } catch (NumberFormatException ignored) {
                return "none";
            }
        }

        // From here on, a missing pickaxe or id answers "none", even for keys not listed below.
        ItemStack pickaxe = plugin.getSingleSuperPickaxe(player.getInventory());
        if (pickaxe == null) {
            return "none";
        }

        String pickaxeId = plugin.getPickaxeId(pickaxe);
        if (pickaxeId == null) {
            return "none";
        }

        if (params.equalsIgnoreCase("current_pickaxe")) {
            ItemMeta meta = pickaxe.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                return meta.getDisplayName();
            }
            return pickaxe.getType().name();
        }

        if (params.equalsIgnoreCase("pickaxe_radius")) {
            // Radius is read from pickaxes.<id>.radius on each request, with 1 when unset.
            return String.valueOf(plugin.getConfig().getInt("pickaxes." + pickaxeId + ".radius", 1));
        }

        if (params.equalsIgnoreCase("durability") || params.equalsIgnoreCase("durability_percent")) {
            ItemMeta meta = pickaxe.getItemMeta();
            // Meta without damage support yields "0" for both keys, with no percent sign.
            if (!(meta instanceof Damageable damageable)) {
                return "0";
            }

            // Remaining uses are the material maximum minus damage, floored at zero. For example,
            // max 1561 with damage 400 gives 1161, shown as 74.4% because Locale.US keeps the dot
            // as the decimal mark.
            int max = pickaxe.getType().getMaxDurability();
            int remaining = Math.max(0, max - damageable.getDamage());

            if (params.equalsIgnoreCase("durability")) {
                return String.valueOf(remaining);
            }

            if (max <= 0) return "0%";
            double percent = (remaining * 100.0) / max;
            return String.format(Locale.US, "%.1f%%", percent);
        }

        // Null tells PlaceholderAPI the key is unknown, so the text is left as written.
        return null;
    }
}
