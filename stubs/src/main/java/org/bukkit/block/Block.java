// Stand-in for the Bukkit API (not the real one).
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.getType(x, y, z); }
    public void setType(Material type) { world.setType(x, y, z, type); }

    /** One item of the block's own material; none for air. */
    public Collection<ItemStack> getDrops(ItemStack tool, Player player) {
        // Ignores the tool, unlike Bukkit, where stone gives cobblestone.
        return getType().isAir() ? List.of() : List.of(new ItemStack(getType()));
    }

    public boolean breakNaturally(ItemStack tool) {
        boolean broken = !getType().isAir();
        // Nothing drops into the world, unlike Bukkit.
        setType(Material.AIR);
        return broken;
    }
}
