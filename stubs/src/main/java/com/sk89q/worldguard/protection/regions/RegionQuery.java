// Stand-in for WorldGuard (not the real one).
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class RegionQuery {
    /** False inside a region that the player is not a member of. */
    public boolean testBuild(Location l, LocalPlayer player, StateFlag... flags) {
        return RegionContainer.REGIONS.stream()
                .noneMatch(r -> r.holds(l.world(), l.x(), l.y(), l.z()) && !r.members().contains(player.getName()));
    }
}
