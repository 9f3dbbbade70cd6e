// Stand-in for the Bukkit API (not the real one): the sounds a pickaxe's config may name.
package org.bukkit;

public enum Sound {
    ENTITY_ITEM_PICKUP, ENTITY_ITEM_BREAK, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, BLOCK_STONE_BREAK
}
