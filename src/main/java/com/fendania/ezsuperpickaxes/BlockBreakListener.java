/*
 * Turns a single block break made with a tagged super pickaxe into an area break. onBlockBreak
 * identifies the pickaxe and checks the clicked block against the pickaxe's invalid list and the
 * protection hooks. It then scales the configured radius and hands off to mineArea, which walks a
 * cube around the block, re-checks each block without messaging, drops its items, records stats
 * and finally charges durability once for the whole batch. Protection checks consult disabled
 * worlds, WorldGuard, GriefPrevention and Towny in that order, and any exception from a hook
 * counts as a denial. Once a super pickaxe is detected the original event is cancelled on every
 * path, so the server never breaks the block itself.
 */
package com.fendania.ezsuperpickaxes;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

public class BlockBreakListener implements Listener {

    private final EzSuperPickaxes plugin;
    /**
     * Towny reflection cache: the resolved getCachePermission method and the DESTROY enum
     * constant, filled by canBreakWithTowny on its first successful lookup and reused afterwards.
     */
    private Method townyCachePermissionMethod;
    private Object townyDestroyAction;
    private boolean townyReflectionInitialized;
    /**
     * True when the found Towny method takes a Block rather than a Location as its second
     * argument; it selects which argument canBreakWithTowny passes.
     */
    private boolean townyUsesBlockParameter;
    /**
     * Each of these flags makes its hook's failure warning appear once per listener instance,
     * while the player still gets a denial message every time.
     */
    private boolean townyIntegrationWarningLogged;
    private boolean worldGuardIntegrationWarningLogged;
    private boolean griefPreventionIntegrationWarningLogged;

    public BlockBreakListener(EzSuperPickaxes plugin) {
        this.plugin = plugin;
    }

    /**
     * ignoreCancelled means events already cancelled by other plugins never reach this handler.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // In emergency mode every block break is cancelled, with or without a super pickaxe, so no
        // configured behaviour runs on a broken config.
        if (plugin.isEmergencyMode()) {
            event.setCancelled(true);
            return;
        }

        Player player = event.getPlayer();
        Block block = event.getBlock();
        ItemStack itemInHand = player.getInventory().getItemInMainHand();

        String pickaxeId = plugin.getPickaxeId(itemInHand);
        // Items without the pickaxe id tag are ordinary tools, and the event is left untouched for
        // normal handling.
        if (pickaxeId == null) {
            return;
        }

        // Only the clicked block produces the invalid-block message; invalid blocks elsewhere in
        // the area are skipped silently in mineArea.
        if (plugin.isMaterialInvalid(pickaxeId, block.getType())) {
            cancelEventWithAlert(event, player);
            return;
        }

        // notify is true here so the player learns why the break was refused; the area loop passes
        // false to avoid one message per block.
        if (!canBreakBlock(player, block, true)) {
            event.setCancelled(true);
            return;
        }

        int configuredRadius = plugin.getConfig().getInt("pickaxes." + pickaxeId + ".radius", 1);

        int RADIUS_THRESHOLD = 4;
        int SCALING_FACTOR = 2;
        int effectiveRadius;
        // Radii up to 4 are used as is; beyond that each extra configured step adds 2. For
        // example, configured 6 gives 4 + 2*(6-4) = 8, a cube 17 blocks wide (4913 positions).
        if (configuredRadius <= RADIUS_THRESHOLD) {
            effectiveRadius = configuredRadius;
        } else {
            effectiveRadius = RADIUS_THRESHOLD + (SCALING_FACTOR * (configuredRadius - RADIUS_THRESHOLD));
        }

        List<Material> validMaterials = plugin.getValidMaterials(pickaxeId);

        // The centre offset (0,0,0) is part of the cube, so the clicked block itself is broken
        // here if it passes the mineable and protection checks.
        mineArea(player, block.getLocation(), effectiveRadius, validMaterials, pickaxeId);

        // Cancelled after mining so the server does not also break the clicked block and apply its
        // own durability loss.
        event.setCancelled(true);

        playConfiguredSound(player, pickaxeId);
    }

    /**
     * Visits every position of the (2r+1)^3 cube around center, with x outermost, then y, then z;
     * radius 1 covers 27 blocks.
     */
    private void mineArea(Player player, Location center, int radius, List<Material> validMaterials, String pickaxeId) {
        // Captured once so the whole batch's durability is charged to this same stack after the
        // loop.
        ItemStack pickaxe = player.getInventory().getItemInMainHand();
        int blocksBrokenCount = 0;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Cloned because Location.add mutates; without the clone, offsets would
                    // accumulate across iterations.
                    Block currentBlock = center.clone().add(x, y, z).getBlock();
                    if (!plugin.isMaterialInvalid(pickaxeId, currentBlock.getType())) {
                        if (isBlockMineable(currentBlock, validMaterials) && canBreakBlock(player, currentBlock, false)) {
                            // Drops are gathered before the type is cleared, since afterwards the
                            // block reports air and has nothing to drop.
                            Collection<Material> obtainedMaterials = dropItems(currentBlock, player);
                            currentBlock.setType(Material.AIR);
                            blocksBrokenCount++;
                            plugin.getStatsManager().recordBrokenBlock(player, obtainedMaterials);
                        }
                    }
                }
            }
        }

        // Durability is charged once per swing rather than per block, and not at all when nothing
        // was broken.
        if (blocksBrokenCount > 0) {
            int durabilityDamage = resolveDurabilityDamage(pickaxeId, blocksBrokenCount);
            damageTool(player, pickaxe, durabilityDamage);
        }
    }

    /**
     * Bedrock, barrier and end portal frame are refused whatever the configured list says. An
     * empty valid-materials list means any solid block; otherwise the block type must appear in
     * the list.
     */
    private boolean isBlockMineable(Block block, List<Material> validMaterials) {
        if (block == null || block.getType().isAir()) return false;
        Material type = block.getType();
        if (type == Material.BEDROCK || type == Material.BARRIER || type == Material.END_PORTAL_FRAME) {
            return false;
        }
        if (validMaterials.isEmpty()) {
            return block.getType().isSolid();
        } else {
            return validMaterials.contains(block.getType());
        }
    }

    /**
     * Checks run in a fixed order and the first denial wins. A hook is consulted only when its
     * config toggle (default true) is on and its plugin is enabled. If Towny is active its answer
     * is final; otherwise passing every earlier check returns true.
     */
    private boolean canBreakBlock(Player player, Block block, boolean notify) {
        if (plugin.getConfig().getStringList("disabled-worlds").contains(block.getWorld().getName())) {
            if (notify) sendErrorMessage(player, "messages.errors.world-blocked", "&cYou cannot use your Super Pickaxe in this world.");
            return false;
        }
        if (plugin.getConfig().getBoolean("worldguard.enable", true) && plugin.getServer().getPluginManager().isPluginEnabled("WorldGuard")) {
            try {
                RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
                RegionQuery query = container.createQuery();
                com.sk89q.worldedit.util.Location wgLoc = BukkitAdapter.adapt(block.getLocation());
                LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
                // testBuild reports whether WorldGuard lets this player build at the location;
                // false denies the break.
                if (!query.testBuild(wgLoc, localPlayer)) {
                    if (notify) sendErrorMessage(player, "messages.errors.worldguard-protected", "&cProtected region.");
                    return false;
                }
            } catch (Exception ex) {
                if (!worldGuardIntegrationWarningLogged) {
                    plugin.logWarning("WorldGuard integration check failed: " + ex.getMessage());
                    worldGuardIntegrationWarningLogged = true;
                }
                if (notify) sendErrorMessage(player, "messages.errors.worldguard-protected", "&cProtected region.");
                return false;
            }
        }
        if (plugin.getConfig().getBoolean("griefprevention.enable", true) && plugin.getServer().getPluginManager().isPluginEnabled("GriefPrevention")) {
            try {
                Claim claim = GriefPrevention.instance.dataStore.getClaimAt(block.getLocation(), true, true, null);
                // A non-null result from allowBreak denies the break; a null claim means the
                // location is unclaimed and no GriefPrevention restriction applies.
                if (claim != null && claim.allowBreak(player, block.getType()) != null) {
                    if (notify) sendErrorMessage(player, "messages.errors.griefprevention-protected", "&cClaim protected.");
                    return false;
                }
            } catch (Exception ex) {
                if (!griefPreventionIntegrationWarningLogged) {
                    plugin.logWarning("GriefPrevention integration check failed: " + ex.getMessage());
                    griefPreventionIntegrationWarningLogged = true;
                }
                if (notify) sendErrorMessage(player, "messages.errors.griefprevention-protected", "&cClaim protected.");
                return false;
            }
        }
        if (plugin.getConfig().getBoolean("towny.enable", true) && plugin.getServer().getPluginManager().isPluginEnabled("Towny")) {
            try {
                if (canBreakWithTowny(player, block)) {
                    return true;
                }
                if (notify) sendErrorMessage(player, "messages.errors.towny-protected", "&cTowny protected area.");
                return false;
            } catch (Exception ex) {
                if (!townyIntegrationWarningLogged) {
                    plugin.logWarning("Towny integration check failed: " + ex.getMessage());
                    townyIntegrationWarningLogged = true;
                }
                if (notify) sendErrorMessage(player, "messages.errors.towny-protected", "&cTowny protected area.");
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves Towny's PlayerCacheUtil.getCachePermission by reflection, so no compile-time
     * dependency on Towny is needed. The lookup is cached after it succeeds. If Class.forName or
     * getMethod throws, the initialized flag stays false and the next call retries, while the
     * exception propagates to canBreakBlock, which denies the break.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean canBreakWithTowny(Player player, Block block) throws Exception {
        if (!townyReflectionInitialized) {
            Class<?> actionTypeClass = Class.forName("com.palmergames.bukkit.towny.object.TownyPermission$ActionType");
            Class<?> playerCacheUtilClass = Class.forName("com.palmergames.bukkit.towny.utils.PlayerCacheUtil");

            townyDestroyAction = Enum.valueOf(actionTypeClass.asSubclass(Enum.class), "DESTROY");

            // The Location-based signature is tried first and the Block-based one second; if
            // neither exists, NoSuchMethodException propagates.
            try {
                townyCachePermissionMethod = playerCacheUtilClass.getMethod("getCachePermission", Player.class, Location.class, Material.class, actionTypeClass);
                townyUsesBlockParameter = false;
            } catch (NoSuchMethodException ignored) {
                townyCachePermissionMethod = playerCacheUtilClass.getMethod("getCachePermission", Player.class, Block.class, Material.class, actionTypeClass);
                townyUsesBlockParameter = true;
            }

            townyReflectionInitialized = true;
        }

        Object result;
        if (townyUsesBlockParameter) {
            result = townyCachePermissionMethod.invoke(null, player, block, block.getType(), townyDestroyAction);
        } else {
            result = townyCachePermissionMethod.invoke(null, player, block.getLocation(), block.getType(), townyDestroyAction);
        }

        // Anything other than Boolean true, including null, counts as denied.
        return result instanceof Boolean && (Boolean) result;
    }


    /**
     * Returns the material of each drop the held tool would yield for this block; that list feeds
     * the stats manager. breakNaturally then spills the items into the world using the same tool.
     */
    private Collection<Material> dropItems(Block block, Player player) {
        if (block.getType() == Material.AIR) return Collections.emptyList();
        ItemStack tool = player.getInventory().getItemInMainHand();
        Collection<ItemStack> drops = block.getDrops(tool, player);
        List<Material> materials = new ArrayList<>();
        for (ItemStack drop : drops) {
            materials.add(drop.getType());
        }
        block.breakNaturally(tool);
        return materials;
    }

    /**
     * BLOCKS_MINED, the default, charges one point per broken block, so 27 blocks give 27. USES
     * charges the fixed durability-consume-amount, clamped to at least 1, regardless of count. Any
     * mode other than USES (case-insensitive) behaves as BLOCKS_MINED.
     */
    private int resolveDurabilityDamage(String pickaxeId, int blocksBrokenCount) {
        String basePath = "pickaxes." + pickaxeId;
        String mode = plugin.getConfig().getString(basePath + ".durability-consume-mode", "BLOCKS_MINED");
        int customAmount = plugin.getConfig().getInt(basePath + ".durability-consume-amount", 1);
        if (customAmount < 1) customAmount = 1;

        if (mode != null && mode.equalsIgnoreCase("USES")) {
            return customAmount;
        }
        return Math.max(1, blocksBrokenCount);
    }

    private void damageTool(Player player, ItemStack tool, int amount) {
        // Creative players and items without meta take no durability loss.
        if (player.getGameMode() == GameMode.CREATIVE) return;
        if (tool == null || !tool.hasItemMeta()) return;

        if (tool.getItemMeta() instanceof Damageable meta) {
            int maxDurability = tool.getType().getMaxDurability();

            int effectiveDamage = amount;
            // Unbreaking is looked up by name; if that lookup yields null, the level is 0 and
            // every point applies.
            Enchantment unbreaking = Enchantment.getByName("DURABILITY");
            int unbreakingLevel = unbreaking != null ? tool.getEnchantmentLevel(unbreaking) : 0;
            // Each point survives with chance 1/(level+1). At level 3 with 27 points, about 7
            // apply on average. At level 0, nextInt(1) is always 0, so nothing is skipped.
            for (int i = 0; i < amount; i++) {
                if (ThreadLocalRandom.current().nextInt(unbreakingLevel + 1) != 0) {
                    effectiveDamage--;
                }
            }

            int newDamage = meta.getDamage() + effectiveDamage;
            // Reaching or passing max durability destroys the stack (amount 0) and plays the
            // item-break sound instead of storing the damage.
            if (newDamage >= maxDurability) {
                tool.setAmount(0);
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
            } else {
                meta.setDamage(newDamage);
                tool.setItemMeta(meta);
            }
        }
    }

    private void cancelEventWithAlert(BlockBreakEvent event, Player player) {
        sendErrorMessage(player, "messages.errors.invalid-block", "&cYou cannot break this type of block.");
        event.setCancelled(true);
    }

    /**
     * Looks the text up in the lang config, falling back to the given default, then translates &
     * colour codes.
     */
    private void sendErrorMessage(Player player, String path, String def) {
        String msg = plugin.getLang().getString(path, def);
        player.sendMessage(EzSuperPickaxes.color(msg));
    }

    /**
     * The sound key takes priority; when it is missing or blank, sound-effect is read with
     * ENTITY_ITEM_PICKUP as its default. The value none, in any case, disables the sound.
     */
    private void playConfiguredSound(Player player, String pickaxeId) {
        String basePath = "pickaxes." + pickaxeId;
        String soundName = plugin.getConfig().getString(basePath + ".sound");

        if (soundName == null || soundName.isBlank()) {
            soundName = plugin.getConfig().getString(basePath + ".sound-effect", "ENTITY_ITEM_PICKUP");
        }

        if (soundName == null || soundName.isBlank() || soundName.equalsIgnoreCase("none")) {
            return;
        }

        try {
            // Names are trimmed and upper-cased, so ' block_stone_break ' matches
            // BLOCK_STONE_BREAK; an unknown name throws and the sound is skipped.
            Sound sound = Sound.valueOf(soundName.trim().toUpperCase());
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException ignored) {
            // Keep running safely if sound name is invalid in config.
        }
    }
}
