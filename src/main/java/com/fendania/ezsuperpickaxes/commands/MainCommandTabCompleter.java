/*
 * Builds one candidate list from the argument position, then keeps the entries that match the last
 * argument. When the player has just typed a space, Bukkit passes that last argument as an empty
 * string, so every candidate is kept.
 */
package com.fendania.ezsuperpickaxes.commands;

import com.fendania.ezsuperpickaxes.EzSuperPickaxes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Completes /ezsp: the subcommands, then for give the online players and the configured pickaxe
 * ids. Each list keeps only the entries that start with what is typed.
 */
public class MainCommandTabCompleter implements TabCompleter {

    private final EzSuperPickaxes plugin;

    public MainCommandTabCompleter(EzSuperPickaxes plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        // give is matched ignoring case, so GIVE still leads to player and id completion. The
        // length check keeps the first word, while it is still being typed, out of this branch.
        boolean give = args.length > 1 && args[0].equalsIgnoreCase("give");
        if (args.length == 1) {
            options.addAll(List.of("give", "reload", "info", "debug", "help"));
        } else if (give && args.length == 2) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                options.add(player.getName());
            }
        } else if (give && args.length == 3) {
            // Only the top-level keys count as ids; without a pickaxes section nothing is offered.
            ConfigurationSection pickaxes = plugin.getConfig().getConfigurationSection("pickaxes");
            if (pickaxes != null) {
                options.addAll(pickaxes.getKeys(false));
            }
        }

        // Both sides use Locale.ROOT, so the matching does not depend on the server's default
        // language.
        String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(typed))
                .collect(Collectors.toList());
    }
}
