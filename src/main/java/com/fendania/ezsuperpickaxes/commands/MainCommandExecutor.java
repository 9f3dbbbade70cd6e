/*
 * Handles the /ezsp command by dispatching on the first argument to help, reload, debug, info or
 * give, and answers any other input with an unknown-command message. Each reply comes from the
 * lang file with a built-in default and has its colour codes translated before sending. Reload and
 * debug both report validation errors through sendDebugErrors followed by the plugin's emergency
 * message. Every subcommand checked after them is blocked while the plugin is in emergency mode.
 * Give builds the item with createPickaxe, which tags it with its config id.
 */
package com.fendania.ezsuperpickaxes.commands;

import com.fendania.ezsuperpickaxes.EzSuperPickaxes;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class MainCommandExecutor implements CommandExecutor {

    private final EzSuperPickaxes plugin;

    public MainCommandExecutor(EzSuperPickaxes plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never prints the command's usage line on its own.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // No arguments and help show the same usage text, and neither needs a permission.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            String message = plugin.getLang().getString("messages.general.usage", "&6[&eEzSuperPickaxes&6] Usage: /ezsp <give|reload|info|help>");
            sender.sendMessage(EzSuperPickaxes.color(message));
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("ezsp.command.reload")) {
                String noPermMsg = plugin.getLang().getString("messages.general.no-permission", "&6[&eEzSuperPickaxes&6] &cYou do not have permission to execute this command.");
                sender.sendMessage(EzSuperPickaxes.color(noPermMsg));
                return true;
            }

            // A non-empty list means validation failed. The success message is sent only when the
            // list is empty.
            List<String> errors = plugin.reloadConfigsValidated();
            if (!errors.isEmpty()) {
                sendDebugErrors(sender, errors);
                plugin.sendEmergencyMessage(sender);
                return true;
            }

            String message = plugin.getLang().getString("messages.general.reload-success", "&6[&eEzSuperPickaxes&6] &aConfiguration and language files reloaded successfully.");
            sender.sendMessage(EzSuperPickaxes.color(message));
            return true;
        }

        // Runs validation without reloading. Any errors get the same output as a failed reload. Like
        // reload, it comes before the emergency-mode gate, so a clean run can clear emergency mode.
        if (args[0].equalsIgnoreCase("debug")) {
            List<String> errors = plugin.runDebugValidation();
            if (errors.isEmpty()) {
                String ok = plugin.getLang().getString("messages.info.debug-no-errors", "&aNo config errors found.");
                sender.sendMessage(EzSuperPickaxes.color(ok));
                return true;
            }

            sendDebugErrors(sender, errors);
            plugin.sendEmergencyMessage(sender);
            return true;
        }

        // Info, give and unknown subcommands all get only the emergency message while emergency
        // mode is on.
        if (plugin.isEmergencyMode()) {
            plugin.sendEmergencyMessage(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("info")) {
            String info1 = plugin.getLang().getString("messages.general.info-1", "&6[&eEzSuperPickaxes&6] &aEzSuperPickaxes by &bSampleDev (ExampleCoder)");
            String info2 = plugin.getLang().getString("messages.general.info-2", "&6[&eEzSuperPickaxes&6] &7Version: &f[PLUGIN_VERSION] &8| &7Config: &f[CONFIG_VERSION]");
            // [BLOCKS_MINED] receives the global count of blocks mined.
            String blocksCount = plugin.getLang().getString("messages.general.blocks-count", "&6[&eEzSuperPickaxes&6] &fTotal blocks mined: &a[BLOCKS_MINED]");

            sender.sendMessage(EzSuperPickaxes.color(info1));
            // Placeholders are filled before colour codes are translated, so codes inside the
            // substituted strings are translated too.
            sender.sendMessage(EzSuperPickaxes.color(info2
                    .replace("[PLUGIN_VERSION]", plugin.getDescription().getVersion())
                    .replace("[CONFIG_VERSION]", plugin.getConfigVersion())
            ));
            sender.sendMessage(EzSuperPickaxes.color(blocksCount
                    .replace("[BLOCKS_MINED]", String.valueOf(plugin.getStatsManager().getGlobalBlocksMined()))));
            return true;
        }

        if (args[0].equalsIgnoreCase("give")) {
            if (!sender.hasPermission("ezsp.command.give")) {
                String noPermMsg = plugin.getLang().getString("messages.general.no-permission", "&6[&eEzSuperPickaxes&6] &cYou do not have permission to execute this command.");
                sender.sendMessage(EzSuperPickaxes.color(noPermMsg));
                return true;
            }

            // Give needs a player name and a pickaxe id. Arguments after the third are ignored.
            if (args.length < 3) {
                String usageMsg = plugin.getLang().getString("messages.general.usage", "&6[&eEzSuperPickaxes&6] Usage: /ezsp <give|reload|info|help>");
                sender.sendMessage(EzSuperPickaxes.color(usageMsg));
                return true;
            }

            // Bukkit.getPlayer finds only online players and may match a name prefix, so a name
            // typed in part can still resolve.
            Player target = Bukkit.getPlayer(args[1]);
            String pickaxeId = args[2];

            if (target == null || !target.isOnline()) {
                String invalidPlayerMsg = plugin.getLang().getString("messages.errors.invalid-player", "&6[&eEzSuperPickaxes&6] &cThat player is not online.");
                sender.sendMessage(EzSuperPickaxes.color(invalidPlayerMsg));
                return true;
            }

            // The id must name a section under pickaxes, which createPickaxe relies on. An id
            // missing from the config never reaches it from here.
            if (!plugin.getConfig().isConfigurationSection("pickaxes." + pickaxeId)) {
                String invalidPickaxeMsg = plugin.getLang().getString("messages.errors.invalid-pickaxe", "&6[&eEzSuperPickaxes&6] &cInvalid SuperPickaxe type. Please check config.yml.");
                sender.sendMessage(EzSuperPickaxes.color(invalidPickaxeMsg));
                return true;
            }

            ItemStack pickaxe = createPickaxe(pickaxeId);
            target.getInventory().addItem(pickaxe);

            String senderMessage = plugin.getLang().getString("messages.general.give-success", "&6[&eEzSuperPickaxes&6] &aSuperPickaxe given successfully.");
            sender.sendMessage(EzSuperPickaxes.color(senderMessage));
            String receiverMessage = plugin.getLang().getString("messages.general.receive-success", "&6[&eEzSuperPickaxes&6] &aYou received a SuperPickaxe.");
            target.sendMessage(EzSuperPickaxes.color(receiverMessage));
            return true;
        }

        String message = plugin.getLang().getString("messages.errors.unknown-command", "&6[&eEzSuperPickaxes&6] &cUnknown command. Use &7/ezsp &cfor help.");
        sender.sendMessage(EzSuperPickaxes.color(message));
        return true;
    }

    private void sendDebugErrors(CommandSender sender, List<String> errors) {
        String header = plugin.getLang().getString("messages.info.debug-start", "&eStarting debug...");
        sender.sendMessage(EzSuperPickaxes.color(header));

        // Errors are routed by their file prefix to the config or lang template, with [ERROR]
        // replaced by the full error text. Any other error is shown in red as it is.
        for (String error : errors) {
            if (error.startsWith("config.yml")) {
                String msg = plugin.getLang().getString("messages.info.debug-config-error", "&cProblem in config.yml: &7[ERROR]").replace("[ERROR]", error);
                sender.sendMessage(EzSuperPickaxes.color(msg));
            } else if (error.startsWith("lang.yml")) {
                String msg = plugin.getLang().getString("messages.info.debug-lang-error", "&cProblem in lang.yml: &7[ERROR]").replace("[ERROR]", error);
                sender.sendMessage(EzSuperPickaxes.color(msg));
            } else {
                sender.sendMessage(EzSuperPickaxes.color("&c" + error));
            }
        }
    }

    /**
     * Expects pickaxes.<id> to exist, because the section is used without a null check. Give
     * verifies this before calling.
     */
    public ItemStack createPickaxe(String pickaxeId) {
        ConfigurationSection config = plugin.getConfig().getConfigurationSection("pickaxes." + pickaxeId);
        // matchMaterial returns null for names it does not know, which falls back to a diamond
        // pickaxe with a warning.
        Material material = Material.matchMaterial(config.getString("material", "DIAMOND_PICKAXE"));

        if (material == null) {
            material = Material.DIAMOND_PICKAXE;
            plugin.logWarning("Invalid material for pickaxe '" + pickaxeId + "', defaulting to DIAMOND_PICKAXE.");
        }

        ItemStack pickaxe = new ItemStack(material);
        ItemMeta meta = pickaxe.getItemMeta();

        String name = config.getString("name", "&6SuperPickaxe");
        meta.setDisplayName(EzSuperPickaxes.color(name));

        // A missing lore key gives an empty list, so the item gets empty lore rather than none.
        List<String> lore = config.getStringList("lore");
        List<String> coloredLore = lore.stream()
                                        .map(EzSuperPickaxes::color)
                                        .collect(Collectors.toList());
        meta.setLore(coloredLore);

        // Stores the config id under the plugin's pickaxe id key, so the item carries the name of
        // the config section it was built from.
        meta.getPersistentDataContainer().set(plugin.getPickaxeIdKey(), PersistentDataType.STRING, pickaxeId);
        // The meta is a copy, and the enchantments below are written into the stack's own meta, so
        // it is set first.
        pickaxe.setItemMeta(meta);

        ConfigurationSection enchants = config.getConfigurationSection("enchantments");
        if (enchants != null) {
            for (String enchantKey : enchants.getKeys(false)) {
                // Keys are upper-cased and looked up by their Bukkit enchantment name.
                // addUnsafeEnchantment accepts levels above the vanilla maximum, and a missing
                // level defaults to 1.
                Enchantment enchant = Enchantment.getByName(enchantKey.toUpperCase());
                int level = enchants.getInt(enchantKey, 1);
                if (enchant != null) {
                    pickaxe.addUnsafeEnchantment(enchant, level);
                } else {
                    plugin.logWarning("Invalid enchantment key in config: " + enchantKey);
                }
            }
        }

        return pickaxe;
    }
}
