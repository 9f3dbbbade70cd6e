/*
 * Keeps mining statistics in memory: a per-player block counter, a global counter and, per player,
 * an ordered set of display names of obtained materials. Block breaks are fed in through
 * recordBrokenBlock, and the getters are read by the placeholder expansion and the info command.
 * Nothing in the class loads or saves the values, so they start at zero with each new instance.
 */
package com.fendania.ezsuperpickaxes;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerStatsManager {

    private static final int MAX_RECENT_OBTAINED_ENTRIES = 100;

    private final Map<UUID, AtomicLong> playerBlocksMined = new ConcurrentHashMap<>();
    private final AtomicLong globalBlocksMined = new AtomicLong(0);
    /**
     * A name already present keeps its first position, so each material appears once, in the order
     * it was first seen.
     */
    private final Map<UUID, LinkedHashSet<String>> recentObtained = new ConcurrentHashMap<>();

    public void recordBrokenBlock(Player player, Collection<Material> obtainedMaterials) {
        if (player == null) {
            return;
        }

        // Both counters grow once per call, even when no materials were obtained.
        playerBlocksMined.computeIfAbsent(player.getUniqueId(), ignored -> new AtomicLong(0)).incrementAndGet();
        globalBlocksMined.incrementAndGet();

        if (obtainedMaterials == null || obtainedMaterials.isEmpty()) {
            return;
        }

        LinkedHashSet<String> stored = recentObtained.computeIfAbsent(player.getUniqueId(), ignored -> new LinkedHashSet<>());
        for (Material material : obtainedMaterials) {
            if (material == null || material.isAir()) {
                continue;
            }
            stored.add(formatMaterial(material));
        }

        // Keeps the newest 100 in insertion order. With 103 entries, the copy is cut to indices 3
        // to 102 and re-added.
        if (stored.size() > MAX_RECENT_OBTAINED_ENTRIES) {
            List<String> values = new ArrayList<>(stored);
            stored.clear();
            stored.addAll(values.subList(values.size() - MAX_RECENT_OBTAINED_ENTRIES, values.size()));
        }
    }

    public long getPlayerBlocksMined(UUID playerId) {
        if (playerId == null) {
            return 0;
        }
        AtomicLong value = playerBlocksMined.get(playerId);
        return value == null ? 0 : value.get();
    }

    public String getPlayerBlocksMinedWithCommas(UUID playerId) {
        // Groups digits with commas, so 1234567 becomes "1,234,567". Unknown or null ids format as
        // "0".
        return NumberFormat.getNumberInstance(Locale.US).format(getPlayerBlocksMined(playerId));
    }

    public long getGlobalBlocksMined() {
        return globalBlocksMined.get();
    }

    public List<String> getRecentObtained(UUID playerId, int amount) {
        if (playerId == null || amount <= 0) {
            return Collections.emptyList();
        }

        LinkedHashSet<String> stored = recentObtained.get(playerId);
        if (stored == null || stored.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> values = new ArrayList<>(stored);
        // Takes entries from the front of the set, which are the oldest retained ones. The view is
        // over a fresh copy, so later changes to the set do not affect it.
        return values.subList(0, Math.min(amount, values.size()));
    }

    private String formatMaterial(Material material) {
        // DIAMOND_ORE becomes "Diamond Ore". Empty pieces from repeated underscores are skipped,
        // so no double spaces appear.
        String[] parts = material.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(parts[i].charAt(0)));
            if (parts[i].length() > 1) {
                builder.append(parts[i].substring(1));
            }
        }
        return builder.toString();
    }
}
