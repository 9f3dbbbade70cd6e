/*
 * Plugin entry point that owns configuration, language text, the pickaxe tag key and a global
 * emergency flag. onEnable wires up services, commands and the block listener, then validates
 * config.yml and lang.yml; any errors switch on emergency mode, which the listener reads through
 * isEmergencyMode. Reload and debug validation reuse the same validation and turn the flag on or
 * off from its result. Helper lookups read pickaxe settings under pickaxes.<id> and identify super
 * pickaxes by a string stored in the item's persistent data container.
 */
package com.fendania.ezsuperpickaxes;

import com.fendania.ezsuperpickaxes.commands.MainCommandExecutor;
import com.fendania.ezsuperpickaxes.commands.MainCommandTabCompleter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.MarkedYAMLException;

/**
 * Main class for the EzSuperPickaxes plugin.
 * Manages plugin lifecycle, configurations, and essential plugin services.
 */
public class EzSuperPickaxes extends JavaPlugin {

    /**
     * Lang config loaded from lang.yml with the bundled copy as defaults; getLang loads it lazily
     * if it is still null.
     */
    private FileConfiguration langConfig;
    private File langFile;
    /**
     * Snapshot of getConfig() refreshed in onEnable and after a successful reload and exposed
     * through getPluginConfig, while most methods here call getConfig() directly.
     */
    private FileConfiguration config;
    private PlayerStatsManager statsManager;
    /**
     * Key under the plugin's namespace with path pickaxe_id; items carrying a string under it are
     * super pickaxes.
     */
    private NamespacedKey pickaxeIdKey;
    /**
     * While true, the listener cancels all block breaks; only activateEmergencyMode and
     * deactivateEmergencyMode assign it.
     */
    private boolean emergencyMode;

    @Override
    public void onEnable() {
        // Save the default config file if it is missing
        saveDefaultConfig();
        this.config = getConfig();

        // Initialize the PlayerStatsManager
        this.statsManager = new PlayerStatsManager();
        this.pickaxeIdKey = new NamespacedKey(this, "pickaxe_id");

        // Load language configuration
        loadLangConfig();

        // Initialize metrics
        MetricsInitializer.initialize(this);

        // Initialize UpdateChecker
        new UpdateChecker(this);

        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new EzspPlaceholderExpansion(this).register();
            logInfo("PlaceholderAPI hook enabled.");
        }

        getCommand("ezsp").setExecutor(new MainCommandExecutor(this));
        getCommand("ezsp").setTabCompleter(new MainCommandTabCompleter(this));

        // The listener is registered even if the validation below fails; it then cancels breaks
        // because emergency mode is on.
        getServer().getPluginManager().registerEvents(new BlockBreakListener(this), this);

        // Validation runs after every service is registered, so a bad config disables features
        // rather than aborting startup.
        List<String> startupErrors = validateConfigurationFiles();
        if (!startupErrors.isEmpty()) {
            activateEmergencyMode(startupErrors);
        }

        logInfo("EzSuperPickaxes v" + getDescription().getVersion() + " has been enabled!");
    }

    @Override
    public void onDisable() {
        logInfo("EzSuperPickaxes has been disabled.");
    }

    /**
     * Builds a new command executor on each call and delegates to its pickaxe builder.
     */
    public ItemStack createPickaxeItem(String pickaxeId) {
        return new MainCommandExecutor(this).createPickaxe(pickaxeId);
    }

    /**
     * Files on disk are validated before anything is reloaded, so on error the previously loaded
     * config and lang stay in memory while emergency mode turns on. Returns the error list, or an
     * empty list after a successful reload.
     */
    public List<String> reloadConfigsValidated() {
        List<String> errors = validateConfigurationFiles();
        if (!errors.isEmpty()) {
            activateEmergencyMode(errors);
            return errors;
        }

        reloadConfig();
        this.config = getConfig();
        loadLangConfig();
        deactivateEmergencyMode();
        return Collections.emptyList();
    }

    /**
     * Runs the same validation without reloading and only switches emergency mode to match the
     * current files.
     */
    public List<String> runDebugValidation() {
        List<String> errors = validateConfigurationFiles();
        if (errors.isEmpty()) {
            deactivateEmergencyMode();
            return Collections.emptyList();
        }

        activateEmergencyMode(errors);
        return errors;
    }

    public boolean isEmergencyMode() {
        return emergencyMode;
    }

    public void sendEmergencyMessage(CommandSender sender) {
        String message = getMessage("messages.errors.reload-failed", "&cPlugin disabled by config/lang errors. Use /ezsp reload after fixing files.");
        sender.sendMessage(color(message));
    }

    public void activateEmergencyMode(List<String> errors) {
        emergencyMode = true;
        logWarning("Emergency mode enabled: plugin features are disabled until /ezsp reload succeeds.");
        for (String error : errors) {
            logWarning(error);
        }
    }

    public void deactivateEmergencyMode() {
        // Logs only on a real transition, so repeated successful reloads stay quiet.
        if (emergencyMode) {
            logInfo("Emergency mode disabled. Plugin restored.");
        }
        emergencyMode = false;
    }

    /**
     * Creates the data folder and writes default files if missing, then syntax-checks both files.
     * Syntax errors return early, before any structural check; otherwise it requires a pickaxes
     * section in config.yml and a messages section in lang.yml. An empty list means both files are
     * valid.
     */
    private List<String> validateConfigurationFiles() {
        List<String> errors = new ArrayList<>();

        if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
            errors.add("Could not create plugin data folder: " + getDataFolder().getAbsolutePath());
            return errors;
        }

        File configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            saveDefaultConfig();
        }

        if (langFile == null) {
            langFile = new File(getDataFolder(), "lang.yml");
        }
        if (!langFile.exists()) {
            saveResource("lang.yml", false);
        }

        validateYamlFile(configFile, "config.yml", errors);
        validateYamlFile(langFile, "lang.yml", errors);

        if (!errors.isEmpty()) {
            return errors;
        }

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(configFile);
        if (!cfg.isConfigurationSection("pickaxes")) {
            errors.add("config.yml: missing required section 'pickaxes'.");
        } else {
            validatePickaxesConfig(cfg.getConfigurationSection("pickaxes"), errors);
        }

        YamlConfiguration lang = YamlConfiguration.loadConfiguration(langFile);
        if (!lang.isConfigurationSection("messages")) {
            errors.add("lang.yml: missing required section 'messages'.");
        }

        return errors;
    }

    /**
     * Each child of pickaxes must be a section with a known material, radius >= 1, a consume mode
     * of BLOCKS_MINED or USES (case-insensitive, default BLOCKS_MINED) and a consume amount >= 1.
     * All problems are collected rather than stopping at the first.
     */
    private void validatePickaxesConfig(ConfigurationSection pickaxesSection, List<String> errors) {
        for (String pickaxeId : pickaxesSection.getKeys(false)) {
            ConfigurationSection pickaxe = pickaxesSection.getConfigurationSection(pickaxeId);
            if (pickaxe == null) {
                errors.add("config.yml: pickaxes." + pickaxeId + " must be a section.");
                continue;
            }

            String materialName = pickaxe.getString("material", "").trim();
            if (materialName.isEmpty() || Material.matchMaterial(materialName) == null) {
                errors.add("config.yml: pickaxes." + pickaxeId + ".material is invalid (" + materialName + ").");
            }

            // The default of -1 makes a missing radius an error.
            int radius = pickaxe.getInt("radius", -1);
            if (radius < 1) {
                errors.add("config.yml: pickaxes." + pickaxeId + ".radius must be >= 1.");
            }

            String consumeMode = pickaxe.getString("durability-consume-mode", "BLOCKS_MINED").trim().toUpperCase();
            if (!consumeMode.equals("BLOCKS_MINED") && !consumeMode.equals("USES")) {
                errors.add("config.yml: pickaxes." + pickaxeId + ".durability-consume-mode must be BLOCKS_MINED or USES.");
            }

            int customUseAmount = pickaxe.getInt("durability-consume-amount", 1);
            if (customUseAmount < 1) {
                errors.add("config.yml: pickaxes." + pickaxeId + ".durability-consume-amount must be >= 1.");
            }
        }
    }

    /**
     * Parses with SnakeYAML to report the exact position of a syntax error; any other failure,
     * such as an unreadable file, is recorded with its message.
     */
    private void validateYamlFile(File file, String name, List<String> errors) {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            new Yaml().load(reader);
        } catch (MarkedYAMLException ex) {
            int line = ex.getProblemMark() != null ? ex.getProblemMark().getLine() + 1 : -1;
            int column = ex.getProblemMark() != null ? ex.getProblemMark().getColumn() + 1 : -1;
            String where = line > 0 ? " line " + line + ", column " + column : "";
            errors.add(name + ": syntax error" + where + " -> " + ex.getProblem());
        } catch (Exception ex) {
            errors.add(name + ": " + ex.getMessage());
        }
    }

    private void loadLangConfig() {
        if (langFile == null) {
            langFile = new File(getDataFolder(), "lang.yml");
        }
        if (!langFile.exists()) {
            saveResource("lang.yml", false);
        }

        langConfig = YamlConfiguration.loadConfiguration(langFile);

        // The bundled lang.yml is set as defaults, so keys missing from the user's file still
        // resolve.
        final InputStream defaultStream = this.getResource("lang.yml");
        if (defaultStream != null) {
            final YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(defaultStream));
            langConfig.setDefaults(defaultConfig);
        }
    }

    public FileConfiguration getLang() {
        if (langConfig == null) {
            loadLangConfig();
        }
        return langConfig;
    }

    public FileConfiguration getPluginConfig() {
        return this.config;
    }

    public String getMessage(String path, String def) {
        return getLang().getString(path, def);
    }

    public String getConfigVersion() {
        return getConfig().getString("general.config-version", "unknown");
    }

    /**
     * Names are upper-cased before Material.valueOf, so stone becomes STONE; unknown names are
     * logged and dropped. An empty result makes the listener accept any solid block.
     */
    public List<Material> getValidMaterials(String pickaxeId) {
        List<String> materialNames = getConfig().getStringList("pickaxes." + pickaxeId + ".valid-materials");
        if (materialNames == null || materialNames.isEmpty()) {
            return Collections.emptyList();
        }
        return materialNames.stream()
                .map(name -> {
                    try {
                        return Material.valueOf(name.toUpperCase());
                    } catch (IllegalArgumentException e) {
                        logWarning("Invalid material name in valid-materials for " + pickaxeId + ": " + name);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Reads the config on every call, and mineArea calls it once per position in the cube.
     */
    public boolean isMaterialInvalid(String pickaxeId, Material material) {
        List<String> invalidNames = getConfig().getStringList("pickaxes." + pickaxeId + ".invalid-materials");
        if (invalidNames == null || invalidNames.isEmpty()) {
            // A block is only invalid if it's explicitly in the list.
            return false;
        }
        // Names are compared with the enum name ignoring case, as valid-materials are upper-cased.
        return invalidNames.stream().anyMatch(material.name()::equalsIgnoreCase);
    }

    public PlayerStatsManager getStatsManager() { return statsManager; }
    public NamespacedKey getPickaxeIdKey() { return pickaxeIdKey; }

    /**
     * Returns the stored pickaxe id, or null for null items, items without meta and untagged
     * items.
     */
    public String getPickaxeId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        return meta.getPersistentDataContainer().get(pickaxeIdKey, PersistentDataType.STRING);
    }

    /**
     * Returns the stack only when exactly one inventory item carries a pickaxe id; none or several
     * yield null, and the scan stops at the second match.
     */
    public ItemStack getSingleSuperPickaxe(PlayerInventory inventory) {
        if (inventory == null) return null;

        ItemStack found = null;
        int count = 0;
        for (ItemStack item : inventory.getContents()) {
            if (getPickaxeId(item) != null) {
                found = item;
                count++;
                if (count > 1) {
                    return null;
                }
            }
        }

        return count == 1 ? found : null;
    }

    /**
     * Colorizes a string using the standard '&' character.
     * @param text The string to colorize.
     * @return The colorized string.
     */
    public static String color(String text) {
        // Null input yields an empty string rather than null.
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Logs a message to the console as INFO level.
     * @param message The message to log.
     */
    public void logInfo(String message) {
        this.getLogger().log(Level.INFO, message);
    }

    /**
     * Logs a message to the console as WARNING level.
     * @param message The message to log.
     */
    public void logWarning(String message) {
        this.getLogger().log(Level.WARNING, message);
    }
}
