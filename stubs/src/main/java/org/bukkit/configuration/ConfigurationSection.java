// Stand-in for the Bukkit API (not the real one): values under dotted paths, with optional defaults.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ConfigurationSection {
    protected final Map<String, Object> map;
    protected ConfigurationSection defaults;

    public ConfigurationSection() { this(new LinkedHashMap<>(), null); }

    private ConfigurationSection(Map<String, Object> map, ConfigurationSection defaults) {
        this.map = map;
        this.defaults = defaults;
    }

    /** This section's own value, or the given default when the path is missing. */
    public Object get(String path, Object def) {
        Object value = map;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
        }
        return value == null ? def : value;
    }

    /** The own value, else the one in the defaults. */
    public Object get(String path) {
        Object value = get(path, null);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        }
        // A null value is stored under its key, whereas Bukkit removes the path.
        section.put(keys[keys.length - 1], value);
    }

    public boolean isSet(String path) { return get(path, null) != null; }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

    public ConfigurationSection getConfigurationSection(String path) {
        ConfigurationSection sectionDefaults = defaults == null ? null : defaults.getConfigurationSection(path);
        return get(path, null) instanceof Map<?, ?> own
                ? new ConfigurationSection((Map<String, Object>) own, sectionDefaults) : sectionDefaults;
    }

    /** Own keys; only the top level is supported. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
    /**
     * Returns the live backing map with nested sections as plain maps and ignores deep, whereas
     * Bukkit returns a new map.
     */
    public Map<String, Object> getValues(boolean deep) { return map; }

    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new ConfigurationSection();
        defaults.set(path, value);
    }
}
