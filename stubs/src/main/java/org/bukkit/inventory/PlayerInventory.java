// Stand-in for the Bukkit API (not the real one): 36 slots; the main hand is slot 0. A stack whose
// amount drops to 0 leaves its slot empty.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    /** The live stack in the hand, or air. */
    public ItemStack getItemInMainHand() {
        ItemStack held = getContents()[0];
        return held == null ? new ItemStack(Material.AIR) : held;
    }

    public ItemStack[] getContents() {
        return Arrays.stream(slots).map(s -> s == null || s.getAmount() < 1 ? null : s).toArray(ItemStack[]::new);
    }

    /** Each item goes to the first free slot; those that find none are returned by their index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = Arrays.asList(getContents()).indexOf(null);
            if (free < 0) left.put(i, items[i]);
            else slots[free] = items[i];
        }
        return left;
    }
}
