// Shared by the stand-ins of WorldGuard, GriefPrevention and Towny: a box in one world and the players
// allowed to build in it.
package standin;

import java.util.Set;

public record Area(String world, int x1, int y1, int z1, int x2, int y2, int z2, Set<String> members) {
    public boolean holds(String world, int x, int y, int z) {
        return this.world.equals(world) && between(x, x1, x2) && between(y, y1, y2) && between(z, z1, z2);
    }

    public boolean holds(org.bukkit.Location location) {
        return holds(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    private static boolean between(int value, int a, int b) {
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }
}
