/*
 * Turns on bStats reporting for the plugin and adds one advanced pie chart listing the pickaxe ids
 * found in the config. Setup failures are caught and logged as a warning, so the plugin keeps
 * loading without metrics.
 */
package com.fendania.ezsuperpickaxes;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.AdvancedPie;
import org.bukkit.configuration.ConfigurationSection;

public class MetricsInitializer {
    
    private static final int BSTATS_PLUGIN_ID = 26726;
    
    public static void initialize(EzSuperPickaxes plugin) {
        try {
            Metrics metrics = new Metrics(plugin, BSTATS_PLUGIN_ID);
            plugin.getLogger().log(Level.INFO, "bStats: Tracking enabled (ID: " + BSTATS_PLUGIN_ID + ").");
            registerPickaxeUsageChart(metrics, plugin);

        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "bStats: Failed to initialize metrics tracking. Report this bug in the discord server", e);
        }
    }
    private static final String PIE_CHART_ID = "pickaxe_usage_by_id";
    private static void registerPickaxeUsageChart(Metrics metrics, EzSuperPickaxes plugin) {
        // bStats calls this supplier when it collects data, so it reads the current config each
        // time. Every configured id counts as 1, and a missing pickaxes section sends an empty
        // map.
        metrics.addCustomChart(new AdvancedPie(PIE_CHART_ID, () -> {
            Map<String, Integer> valueMap = new HashMap<>();
            
            ConfigurationSection pickaxes = plugin.getPluginConfig().getConfigurationSection("pickaxes");

            if (pickaxes == null) {
                return valueMap; 
            }

            for (String id : pickaxes.getKeys(false)) {
                valueMap.put(id, 1);
            }

            return valueMap;
        }));

        plugin.getLogger().log(Level.INFO, "bStats pie: OK!");
    }
}
