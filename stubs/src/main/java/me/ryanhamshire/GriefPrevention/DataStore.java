// Stand-in for GriefPrevention (not the real one): the claims.
package me.ryanhamshire.GriefPrevention;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;

public class DataStore {
    public final List<Claim> claims = new CopyOnWriteArrayList<>();

    /**
     * Ignores all three flags, unlike GriefPrevention.
     */
    public Claim getClaimAt(Location location, boolean ignoreHeight, boolean ignoreSubclaims, Claim cachedClaim) {
        return claims.stream().filter(c -> c.area.holds(location)).findFirst().orElse(null);
    }
}
