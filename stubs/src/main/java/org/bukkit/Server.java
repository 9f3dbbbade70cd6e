// Stand-in for the game server (not a real one): it loads plug-ins from their plugin.yml, holds the worlds
// and players, and reads console lines. Start: java -jar <stubs jar> <plug-in jar>... in a server folder.
// PlaceholderAPI, WorldGuard, GriefPrevention and Towny count as installed and enabled.
package org.bukkit;

import com.palmergames.bukkit.towny.utils.PlayerCacheUtil;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import me.clip.placeholderapi.PlaceholderAPI;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import standin.Area;

/**
 * A class that runs itself here; in Bukkit, Server is an interface implemented by the server
 * software.
 */
public class Server {
    public final File folder;
    /** Log lines and what the console was sent, kept for tests. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    public final List<String> consoleMessages = new ArrayList<>();
    /** What runTask hands to the main thread. */
    public final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitTask task = new BukkitTask() { };
    private final BukkitScheduler scheduler = new BukkitScheduler() {
        @Override
        public BukkitTask runTask(org.bukkit.plugin.Plugin plugin, Runnable runnable) {
            // The task waits in the tasks queue until main's loop or a test runs it, whereas
            // Bukkit runs it on the next tick.
            tasks.add(runnable);
            return task;
        }

        @Override
        public BukkitTask runTaskAsynchronously(org.bukkit.plugin.Plugin plugin, Runnable runnable) {
            new Thread(runnable).start();
            return task;
        }
    };
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            consoleMessages.add(message);
            System.out.println(ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public String getName() { return "CONSOLE"; }
    };
    private boolean running = true;

    public Server(File folder) {
        this.folder = folder;
        // Replaces any earlier server each time, which lets each test start its own. Bukkit's
        // setServer refuses a second server.
        Bukkit.server = this;
        for (String name : List.of("PlaceholderAPI", "WorldGuard", "GriefPrevention", "Towny")) {
            pluginManager.enabled.put(name, null);
        }
        RegionContainer.REGIONS.clear();
        GriefPrevention.instance = new GriefPrevention();
        PlayerCacheUtil.PLOTS.clear();
    }

    public static void main(String[] args) throws Exception {
        // Outgoing HTTPS (the update check, bStats) goes to a proxy on this machine unless one is set.
        if (System.getProperty("https.proxyHost") == null) {
            System.setProperty("https.proxyHost", "localhost");
            System.setProperty("https.proxyPort", "9");
        }
        Server server = new Server(new File("."));
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
        }
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            in.lines().forEach(line -> server.tasks.add(() -> server.console(line)));
            server.tasks.add(() -> server.console("stop"));
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            try {
                server.tasks.take().run();
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        System.exit(0);
    }

    /** Loads the plug-in whose plugin.yml the class loader finds, and enables it. */
    public JavaPlugin load(ClassLoader classLoader) throws ReflectiveOperationException {
        JavaPlugin plugin = JavaPlugin.load(this, classLoader);
        plugins.add(plugin);
        pluginManager.enabled.put(plugin.getName(), plugin);
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(true);
        return plugin;
    }

    public void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Collection<Player> getOnlinePlayers() { return players.values(); }
    /**
     * Creates an unknown world on demand; Bukkit returns null for a world that is not loaded.
     */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, World::new); }

    /** The online player whose name is the given one, or the shortest that starts with it. */
    public Player getPlayer(String name) {
        return players.values().stream().filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase()))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = command(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String label) {
        return plugins.stream().map(p -> p.getCommand(label)).filter(c -> c != null).findFirst().orElse(null);
    }

    /** The player breaks the block with what is in hand; unless a listener cancels, the server breaks it. */
    public void breakBlock(Player player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) block.breakNaturally(player.getInventory().getItemInMainHand());
    }

    /** Runs one console line (see README) and returns what it printed of its own. */
    public String console(String line) {
        String[] a = line.trim().split("\\s+");
        String out = switch (a[0]) {
            case "" -> "";
            case "join" -> {
                Player player = new Player(a[1], a.length > 2 && a[2].equals("op"), getWorld("world"));
                players.put(a[1], player);
                System.out.println(a[1] + " joined the game");
                pluginManager.callEvent(new PlayerJoinEvent(player));
                yield "";
            }
            case "as" -> {
                dispatchCommand(player(a[1]), rest(line, 2));
                yield "";
            }
            case "tab" -> {
                CommandSender sender = a[1].equals("console") ? console : player(a[1]);
                String[] words = rest(line, 2).replaceFirst("^/", "").split(" ", -1);
                yield String.join(", ", command(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length)));
            }
            case "setblock" -> {
                getWorld(a[1]).setType(i(a[2]), i(a[3]), i(a[4]), Material.valueOf(a[5]));
                yield "";
            }
            case "fill" -> {
                box(a, b -> b.setType(Material.valueOf(a[8])));
                yield "";
            }
            case "count" -> {
                Map<Material, Integer> counts = new EnumMap<>(Material.class);
                box(a, b -> counts.merge(b.getType(), 1, Integer::sum));
                yield counts.toString();
            }
            case "break" -> {
                breakBlock(player(a[1]), getWorld(a[2]).getBlockAt(i(a[3]), i(a[4]), i(a[5])));
                yield "";
            }
            case "inv" -> {
                ItemStack[] contents = player(a[1]).getInventory().getContents();
                List<String> items = new ArrayList<>();
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null) items.add(slot + ": " + contents[slot]);
                }
                yield items.isEmpty() ? "(empty)" : String.join("\n", items);
            }
            case "gamemode" -> {
                player(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase()));
                yield "";
            }
            case "papi" -> PlaceholderAPI.setPlaceholders(player(a[1]), rest(line, 2));
            case "region" -> {
                Set<String> members = Set.of(Arrays.copyOfRange(a, 8, a.length));
                RegionContainer.REGIONS.add(new Area(a[1], i(a[2]), i(a[3]), i(a[4]), i(a[5]), i(a[6]), i(a[7]), members));
                yield "";
            }
            case "claim" -> {
                GriefPrevention.instance.dataStore.claims.add(new Claim(a[1], a[2], i(a[3]), i(a[4]), i(a[5]), i(a[6])));
                yield "";
            }
            case "town" -> {
                PlayerCacheUtil.PLOTS.add(new Area(a[2], i(a[3]), Integer.MIN_VALUE, i(a[4]), i(a[5]), Integer.MAX_VALUE, i(a[6]), Set.of(a[1])));
                yield "";
            }
            case "stop" -> {
                plugins.forEach(p -> p.setEnabled(false));
                running = false;
                yield "";
            }
            default -> {
                dispatchCommand(console, line);
                yield "";
            }
        };
        if (!out.isEmpty()) System.out.println(ChatColor.stripColor(out));
        return out;
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name);
        return player;
    }

    private static String rest(String line, int words) {
        return line.stripLeading().split("\\s+", words + 1)[words];
    }

    private static int i(String number) {
        return Integer.parseInt(number);
    }

    /** Each block of the box given by a[1] (world) and a[2..7] (two corners). */
    private void box(String[] a, Consumer<Block> action) {
        World world = getWorld(a[1]);
        for (int x = Math.min(i(a[2]), i(a[5])); x <= Math.max(i(a[2]), i(a[5])); x++) {
            for (int y = Math.min(i(a[3]), i(a[6])); y <= Math.max(i(a[3]), i(a[6])); y++) {
                for (int z = Math.min(i(a[4]), i(a[7])); z <= Math.max(i(a[4]), i(a[7])); z++) {
                    action.accept(world.getBlockAt(x, y, z));
                }
            }
        }
    }
}
