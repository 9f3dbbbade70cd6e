// Stand-in for the Bukkit API (not the real one): a few blocks and the pickaxes, with their real maximum durability.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(0), CAVE_AIR(0), WATER(0), LAVA(0), TORCH(0),
    STONE, DEEPSLATE, GRANITE, ANDESITE, DIRT, GRASS_BLOCK, GRAVEL, SAND, COBBLESTONE, NETHERRACK, OBSIDIAN,
    COAL_ORE, IRON_ORE, GOLD_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, BEDROCK, BARRIER, END_PORTAL_FRAME,
    WOODEN_PICKAXE(59), STONE_PICKAXE(131), IRON_PICKAXE(250), GOLDEN_PICKAXE(32), DIAMOND_PICKAXE(1561),
    NETHERITE_PICKAXE(2031);

    private final short maxDurability;
    private final boolean solid;

    /** A solid block. */
    Material() {
        this.maxDurability = 0;
        this.solid = true;
    }

    /** Air, a fluid or an item. */
    Material(int maxDurability) {
        this.maxDurability = (short) maxDurability;
        this.solid = false;
    }

    public boolean isAir() { return this == AIR || this == CAVE_AIR; }
    public boolean isSolid() { return solid; }
    public short getMaxDurability() { return maxDurability; }

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
