// Stand-in for the Bukkit API (not the real one): every item's meta carries its damage.
package org.bukkit.inventory.meta;

public class Damageable extends ItemMeta {
    private int damage;

    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = damage; }

    @Override
    public String toString() { return super.toString() + " damage=" + damage; }
}
