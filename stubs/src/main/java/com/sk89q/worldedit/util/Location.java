// Stand-in for WorldEdit (not the real one).
package com.sk89q.worldedit.util;

public record Location(String world, int x, int y, int z) {
}
