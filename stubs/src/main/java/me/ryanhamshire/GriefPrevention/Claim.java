// Stand-in for GriefPrevention (not the real one): a claim over every height of an x/z rectangle.
package me.ryanhamshire.GriefPrevention;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import standin.Area;

public class Claim {
    final Area area;
    private final String owner;

    public Claim(String owner, String world, int x1, int z1, int x2, int z2) {
        this.owner = owner;
        this.area = new Area(world, x1, Integer.MIN_VALUE, z1, x2, Integer.MAX_VALUE, z2, Set.of(owner));
    }

    /** Null when the break is allowed, else the reason. */
    public String allowBreak(Player player, Material material) {
        return area.members().contains(player.getName()) ? null : "That belongs to " + owner + ".";
    }
}
