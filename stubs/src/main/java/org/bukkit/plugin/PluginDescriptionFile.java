// Stand-in for the Bukkit API (not the real one): a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> values;

    /**
     * No required-field checks, unlike Bukkit, which rejects a file missing name, version or main.
     */
    public PluginDescriptionFile(InputStream stream) { values = new Yaml().load(stream); }

    public String getName() { return (String) values.get("name"); }
    public String getVersion() { return String.valueOf(values.get("version")); }
    public String getMain() { return (String) values.get("main"); }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() { return (List<String>) values.getOrDefault("authors", List.of()); }

    @SuppressWarnings("unchecked")
    public Set<String> getCommandNames() { return ((Map<String, Object>) values.getOrDefault("commands", Map.of())).keySet(); }
}
