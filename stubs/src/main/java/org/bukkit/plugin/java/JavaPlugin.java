// Stand-in for the Bukkit API (not the real one): a plug-in's main class, its data folder plugins/<name>/,
// its resources (read through its own class loader), config.yml with the bundled one as defaults, and a
// logger that prefixes its name.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private ClassLoader classLoader;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** The stand-in server's loader: reads plugin.yml through the class loader and creates the main class. */
    public static JavaPlugin load(Server server, ClassLoader classLoader) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(classLoader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, classLoader)
                .getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.description = description;
        plugin.classLoader = classLoader;
        plugin.dataFolder = new File(server.folder, "plugins/" + description.getName());
        plugin.logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord r) {
                server.log(r.getLevel() + " [" + getName() + "] " + r.getMessage() + (r.getThrown() == null ? "" : " " + r.getThrown()));
            }
        };
        description.getCommandNames().forEach(name -> plugin.commands.put(name, new PluginCommand(name)));
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public boolean isEnabled() { return enabled; }
    @Override
    public String getName() { return description.getName(); }
    @Override
    public PluginDescriptionFile getDescription() { return description; }
    @Override
    public File getDataFolder() { return dataFolder; }
    @Override
    public Logger getLogger() { return logger; }
    public Server getServer() { return server; }
    /**
     * Lookup here is an exact, case-sensitive match on plugin.yml command names, unlike Bukkit,
     * which lower-cases the name and asks the server's command map.
     */
    public PluginCommand getCommand(String name) { return commands.get(name); }
    public InputStream getResource(String filename) { return classLoader.getResourceAsStream(filename); }

    /** Copies the bundled resource into the data folder, unless the file is there and replace is false. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // An existing file is kept silently in this stub, while Bukkit's saveResource also logs a
        // warning that it could not save the file because it already exists.
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) {
            // Write failures are thrown here as UncheckedIOException, whereas Bukkit logs them at
            // SEVERE and returns normally.
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }
}
