// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public YamlConfigurationOptions options() {
        if (options == null) options = new YamlConfigurationOptions();
        return (YamlConfigurationOptions) options;
    }

    @Override
    public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        Map<String, Object> m = tree(this, options().copyDefaults() ? getDefaults() : null);
        String body = m.isEmpty() ? "" : new Yaml(o).dump(m);
        String h = options().header();
        if (h == null || h.isEmpty()) return body;
        StringBuilder sb = new StringBuilder();
        for (String l : h.split("\r?\n")) sb.append("# ").append(l).append('\n');
        return sb.append('\n').append(body).toString();
    }

    // Nested maps for SnakeYAML, d's (the defaults') entries first.
    private static Map<String, Object> tree(ConfigurationSection s, ConfigurationSection d) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (d != null) for (String k : d.getKeys(false)) m.put(k, plain(d.get(k), null));
        for (String k : s.getKeys(false)) {
            Object v = s.get(k, null);
            if (v != null) m.put(k, plain(v, d == null ? null : d.get(k)));
        }
        return m;
    }

    private static Object plain(Object v, Object d) {
        return v instanceof ConfigurationSection s ? tree(s, d instanceof ConfigurationSection ds ? ds : null) : v;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Map<?, ?> top;
        try {
            // A top level that is no map fails the cast.
            top = (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
        // Comments in the text, the header included, are dropped here; Bukkit's loader reads them
        // back into the configuration.
        map.clear();
        if (top != null) top.forEach((k, v) -> set(String.valueOf(k), v));
    }

    public static YamlConfiguration loadConfiguration(File file) {
        // Silent when missing, as on a server.
        return file.exists() ? read(file) : new YamlConfiguration();
    }

    public static YamlConfiguration loadConfiguration(Reader reader) { return read(reader); }

    private static YamlConfiguration read(Object src) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            if (src instanceof File f) c.load(f); else c.load((Reader) src);
        } catch (Exception e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + (src instanceof File ? src : "stream"), e);
        }
        return c;
    }
}
