// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String path;

    protected MemorySection() {
        root = (Configuration) this;
        path = "";
    }

    protected MemorySection(ConfigurationSection parent, String name) {
        MemorySection p = (MemorySection) parent;
        root = p.root;
        path = p.full(name);
    }

    private String full(String key) { return path.isEmpty() ? key : path + "." + key; }

    private ConfigurationSection defs() {
        Configuration d = root.getDefaults();
        return d == null || path.isEmpty() ? d : d.getConfigurationSection(path);
    }

    private Object getDefault(String key) {
        ConfigurationSection d = defs();
        return d == null ? null : d.get(key);
    }

    /**
     * Sections, lists and maps yield the default here, whereas Bukkit's getString returns
     * toString() of any non-null value.
     */
    private static String str(Object v, String def) {
        return v == null || v instanceof ConfigurationSection || v instanceof Collection || v instanceof Map
            ? def : v.toString();
    }

    private static Number num(Object v) { return v instanceof Number ? (Number) v : 0; }

    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        ConfigurationSection d = root.options().copyDefaults() ? defs() : null;
        if (d != null) out.addAll(d.getKeys(deep));
        map.forEach((k, v) -> {
            out.add(k);
            if (deep && v instanceof ConfigurationSection s) for (String c : s.getKeys(true)) out.add(k + "." + c);
        });
        return out;
    }

    public boolean contains(String path) { return get(path) != null; }

    public boolean isSet(String path) { return root.options().copyDefaults() ? contains(path) : get(path, null) != null; }

    public Object get(String path) { return get(path, getDefault(path)); }

    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        // Paths always split on '.', whereas Bukkit uses the root options' configurable path
        // separator.
        int i = path.indexOf('.');
        if (i < 0) return map.getOrDefault(path, def);
        return map.get(path.substring(0, i)) instanceof ConfigurationSection s ? s.get(path.substring(i + 1), def) : def;
    }

    public void set(String path, Object value) {
        int i = path.indexOf('.');
        if (i >= 0) {
            String k = path.substring(0, i);
            if (value != null || map.get(k) instanceof ConfigurationSection) section(k).set(path.substring(i + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> m) {
            ConfigurationSection s = createSection(path);
            m.forEach((k, v) -> s.set(String.valueOf(k), v));
        } else {
            map.put(path, value);
        }
    }

    private ConfigurationSection section(String key) {
        return map.get(key) instanceof ConfigurationSection s ? s : createSection(key);
    }

    public ConfigurationSection createSection(String path) {
        int i = path.indexOf('.');
        if (i >= 0) return section(path.substring(0, i)).createSection(path.substring(i + 1));
        MemorySection s = new MemorySection(this, path);
        map.put(path, s);
        return s;
    }

    public String getString(String path) { return getString(path, str(getDefault(path), null)); }

    public String getString(String path, String def) { return str(get(path, null), def); }

    public int getInt(String path, int def) { return get(path, null) instanceof Number n ? n.intValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path, null) instanceof Boolean b ? b : def; }

    public double getDouble(String path) { return getDouble(path, num(getDefault(path)).doubleValue()); }

    public double getDouble(String path, double def) { return get(path, null) instanceof Number n ? n.doubleValue() : def; }

    public long getLong(String path, long def) { return get(path, null) instanceof Number n ? n.longValue() : def; }

    public List<?> getList(String path) {
        Object v = get(path, null);
        if (!(v instanceof List)) v = getDefault(path);
        return v instanceof List<?> l ? l : null;
    }

    public boolean isList(String path) { return get(path) instanceof List; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> l = getList(path);
        // Keeps every element except lists, maps and sections, whereas Bukkit keeps only strings
        // and primitive wrappers.
        if (l != null) for (Object o : l) if (str(o, null) != null) out.add(str(o, null));
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path, null);
        if (v != null) return v instanceof ConfigurationSection s ? s : null;
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }
}
