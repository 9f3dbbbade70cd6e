// Stand-in for WorldGuard (not the real one).
package com.sk89q.worldguard.protection.flags;

public class StateFlag {
}
