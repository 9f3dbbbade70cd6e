// Stand-in for Towny (not the real one).
package com.palmergames.bukkit.towny.object;

public class TownyPermission {
    public enum ActionType { BUILD, DESTROY, SWITCH, ITEM_USE }
}
