/*
 * Loads config.yml, spawners.yml and three GUI files from the plugin data folder, with the bundled
 * copies attached as defaults. It then parses spawners.yml into an ordered map of spawner types
 * and config.yml's item-names into a material-to-name map. loadConfigs must run before any getter,
 * message or sound method, because those read the fields it fills; each reload clears and rebuilds
 * both maps. GUI files carry a config-version and are swapped for the bundled copy when older,
 * with the old copy kept as a .old backup. Messages and sounds are looked up by key under
 * messages. and sounds. in config.yml.
 */
package net.syvotro.smartSpawners.managers;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.syvotro.smartSpawners.SmartSpawners;
import net.syvotro.smartSpawners.models.DropItem;
import net.syvotro.smartSpawners.models.SpawnerType;
import net.syvotro.smartSpawners.utils.ColorUtil;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Material;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/** Loads and holds every configuration file. */
public class ConfigManager {

    /** All GUI files that are bootstrapped and version-checked. */
    private static final String[] GUI_FILES = {
        "gui/main_gui.yml",
        "gui/storage.yml",
        "gui/confirm.yml"
    };

    private final SmartSpawners plugin;

    /**
     * These stay null until loadConfigs runs, and the getters and message methods read them
     * without checks.
     */
    private FileConfiguration config;
    private FileConfiguration spawnersConfig;
    private FileConfiguration mainGuiConfig;
    private FileConfiguration storageGuiConfig;
    private FileConfiguration confirmGuiConfig;

    /**
     * Keyed by the upper-cased spawner id and kept in the order the Spawners section lists them. A
     * later entry with the same id replaces the earlier value but keeps its position.
     */
    private final Map<String, SpawnerType> spawnerTypes = new LinkedHashMap<>();
    /**
     * Holds display names from item-names; any material missing here falls back to prettify in
     * getItemName.
     */
    private final Map<Material, String> itemNames = new EnumMap<>(Material.class);

    public ConfigManager(SmartSpawners plugin) {
        this.plugin = plugin;
    }

    /** Reloads every file from disk. */
    public void loadConfigs() {
        // saveDefaultConfig writes config.yml only when it is missing; reloadConfig then rereads
        // it so edits on disk take effect.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
        // spawners.yml is not versioned, so a user's copy is never replaced, only backed by the
        // bundled defaults.
        spawnersConfig = loadCustomConfig("spawners.yml", false);
        mainGuiConfig = loadCustomConfig(GUI_FILES[0], true);
        storageGuiConfig = loadCustomConfig(GUI_FILES[1], true);
        confirmGuiConfig = loadCustomConfig(GUI_FILES[2], true);

        // Both parsers read config and spawnersConfig, so they must run after all files are
        // loaded.
        loadItemNames();
        loadSpawnerTypes();
    }

    public void reloadConfigs() {
        loadConfigs();
    }

    /**
     * Creates the file on first run, replaces outdated versioned files and
     * attaches the bundled copy as defaults.
     */
    private FileConfiguration loadCustomConfig(String name, boolean versioned) {
        // The name may include a subdirectory such as gui/storage.yml, which is why the parent
        // folders are created first.
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            plugin.saveResource(name, false);
        }

        YamlConfiguration defaults = null;
        // This is null when the jar has no bundled copy; then the file gets no defaults and no
        // version check.
        InputStream defStream = plugin.getResource(name);
        if (defStream != null) {
            defaults = YamlConfiguration.loadConfiguration(
                new InputStreamReader(defStream, StandardCharsets.UTF_8));
        }

        FileConfiguration custom = YamlConfiguration.loadConfiguration(file);

        // Refresh files (GUIs) whose version lags the bundled one, preserving the old copy
        if (versioned && defaults != null
            && custom.getInt("config-version", 0) < defaults.getInt("config-version", 0)) {
            // A missing config-version counts as 0. For example, a file at version 2 with a
            // bundled version 3 is renamed to main_gui.yml.old and rewritten.
            File backup = new File(file.getParentFile(), file.getName() + ".old");
            // Only one backup is kept, and renameTo can fail when the target exists, so an earlier
            // .old file is removed first.
            if (backup.exists()) {
                //noinspection ResultOfMethodCallIgnored
                backup.delete();
            }
            // If the rename fails, the user's outdated file stays as loaded and nothing is logged.
            if (file.renameTo(backup)) {
                plugin.saveResource(name, true);
                custom = YamlConfiguration.loadConfiguration(file);
                plugin.getLogger().warning(name + " was outdated and has been replaced (old copy saved as "
                    + backup.getName() + ").");
            }
        }

        // Keys missing from the user's file then fall back to the bundled values.
        if (defaults != null) {
            custom.setDefaults(defaults);
        }
        return custom;
    }

    private void loadItemNames() {
        // Clearing first means entries removed from the file disappear on reload.
        itemNames.clear();
        ConfigurationSection section = config.getConfigurationSection("item-names");
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            // Keys that match no material are skipped without a warning.
            Material mat = Material.matchMaterial(key);
            if (mat != null) itemNames.put(mat, section.getString(key));
        }
    }

    private void loadSpawnerTypes() {
        spawnerTypes.clear();
        ConfigurationSection section = spawnersConfig.getConfigurationSection("Spawners");
        if (section == null) {
            plugin.getLogger().warning("spawners.yml has no 'Spawners' section, no spawner types loaded.");
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection sec = section.getConfigurationSection(key);
            // Entries under Spawners that are not sections are ignored.
            if (sec == null) continue;
            // One malformed spawner only logs a warning; the others still load.
            try {
                SpawnerType type = parseSpawnerType(key, sec);
                spawnerTypes.put(type.getId(), type);
            } catch (Exception e) {
                plugin.getLogger().warning("Skipping spawner '" + key + "' in spawners.yml: " + e.getMessage());
            }
        }
        plugin.getLogger().info("Loaded " + spawnerTypes.size() + " spawner types.");
    }

    private SpawnerType parseSpawnerType(String key, ConfigurationSection sec) {
        // The id defaults to the section key and is upper-cased, so a key "zombie" without
        // spawner-name becomes "ZOMBIE", which getSpawnerType matches case-insensitively.
        String id = sec.getString("spawner-name", key).toUpperCase(Locale.ROOT);

        // The mob id is free-text; names that are no entity type leave it null
        EntityType entityType = null;
        try {
            // On a mismatch entityType stays null, but the spawner type is still created.
            entityType = EntityType.valueOf(id);
        } catch (IllegalArgumentException ignored) {
            plugin.getLogger().warning("Spawner '" + key + "': '" + id
                + "' is not an entity type, the block will show no mob.");
        }

        // For id ZOMBIE the defaults are display name "Zombie" and title "%amount% Zombie
        // Spawner".
        String displayName = sec.getString("display-name", prettify(id));
        String title = sec.getString("title", "%amount% " + displayName + " Spawner");

        int time = sec.getInt("time", 60);
        int xpAmount = sec.getInt("xp-amount", 10);

        ConfigurationSection placeSec = sec.getConfigurationSection("place-item");
        // A missing section, a missing material or an unknown name all fall back to SPAWNER.
        Material placeMaterial = parseMaterial(placeSec != null ? placeSec.getString("material") : null,
            Material.SPAWNER, key + ".place-item");
        String placeName = placeSec != null ? placeSec.getString("name", "&7" + displayName + " Spawner")
            : "&7" + displayName + " Spawner";
        List<String> placeLore = placeSec != null ? placeSec.getStringList("lore") : new ArrayList<>();

        // GUI icon: per-spawner material (a spawner by default), texture and
        // optional name/lore overrides
        ConfigurationSection guiSec = sec.getConfigurationSection("gui-icon");
        Material guiMaterial = parseMaterial(guiSec != null ? guiSec.getString("material") : null,
            Material.SPAWNER, key + ".gui-icon");
        // An empty texture and null name or lore mean no override; null is kept apart from an
        // empty lore list.
        String guiTexture = guiSec != null ? guiSec.getString("texture", "") : "";
        String guiName = guiSec != null ? guiSec.getString("name") : null;
        List<String> guiLore = (guiSec != null && guiSec.isList("lore")) ? guiSec.getStringList("lore") : null;

        // Drops come from the "drops:" section, with optional "prices:" and "layout:" order
        Map<Material, DropItem> drops = new LinkedHashMap<>();
        ConfigurationSection itemSec = sec.getConfigurationSection("item");
        if (itemSec != null) {
            ConfigurationSection dropsSec = itemSec.getConfigurationSection("drops");
            ConfigurationSection pricesSec = itemSec.getConfigurationSection("prices");

            // A HashMap keeps no order; the final order comes from layout and then the leftovers.
            Map<Material, DropItem> parsed = new HashMap<>();
            if (dropsSec != null) {
                for (String matKey : dropsSec.getKeys(false)) {
                    // Passing a null default means unknown names are skipped after a warning, as
                    // are non-items and air.
                    Material mat = parseMaterial(matKey, null, key + ".item.drops");
                    if (mat == null || !mat.isItem() || mat.isAir()) continue;
                    // The value may be "3" or "9-16"; a missing price counts as 0.
                    int[] range = parseRange(dropsSec.getString(matKey, "1"));
                    double price = pricesSec != null ? pricesSec.getDouble(matKey, 0) : 0;
                    parsed.put(mat, new DropItem(mat, range[0], range[1], price));
                }
            }
            // Drops listed in "layout:" come first, in that order, the rest follow
            for (String matKey : itemSec.getStringList("layout")) {
                // Layout names that are unknown or not among the drops are ignored. For example,
                // drops BONE and ROTTEN_FLESH with layout [ROTTEN_FLESH] give ROTTEN_FLESH first,
                // then BONE.
                Material mat = Material.matchMaterial(matKey);
                if (mat != null && parsed.containsKey(mat)) drops.put(mat, parsed.get(mat));
            }
            // putIfAbsent appends drops not named in layout, in the HashMap's unspecified
            // iteration order.
            parsed.forEach(drops::putIfAbsent);
        }

        ConfigurationSection holoSec = sec.getConfigurationSection("hologram");
        // Null here means the option is unset, as opposed to an empty list or a zero offset.
        List<String> holoLines = (holoSec != null && holoSec.isList("lines"))
            ? holoSec.getStringList("lines") : null;
        Double holoOffset = (holoSec != null && holoSec.contains("offset"))
            ? holoSec.getDouble("offset") : null;

        return new SpawnerType(id, entityType, displayName, title, time, xpAmount,
            placeMaterial, placeName, placeLore,
            guiMaterial, guiTexture, guiName, guiLore,
            Collections.unmodifiableMap(drops), holoLines, holoOffset);
    }

    /** Parses "9" or "9-16" into an {min, max} pair. */
    private int[] parseRange(String value) {
        try {
            String v = value.trim();
            // The search starts at index 1 so a leading minus is not read as the separator: "9-16"
            // gives {9, 16} and "-5" gives {-5, -5}. Min is not checked against max.
            int dash = v.indexOf('-', 1);
            if (dash > 0) {
                return new int[]{Integer.parseInt(v.substring(0, dash).trim()),
                                 Integer.parseInt(v.substring(dash + 1).trim())};
            }
            int n = Integer.parseInt(v);
            return new int[]{n, n};
        } catch (NumberFormatException e) {
            plugin.getLogger().warning("Invalid drop amount '" + value + "' in spawners.yml, using 1.");
            return new int[]{1, 1};
        }
    }

    /** Resolves a material, logging a clear warning instead of failing silently. */
    public Material parseMaterial(String name, Material def, String context) {
        // Absence is not an error, so no warning is logged.
        if (name == null || name.isEmpty()) return def;
        Material mat = Material.matchMaterial(name);
        if (mat == null) {
            // The fallback is mentioned only when one exists; with a null default the caller gets
            // null.
            plugin.getLogger().warning("Unknown material '" + name + "' at " + context
                + (def != null ? ", using " + def : ""));
            return def;
        }
        return mat;
    }

    public FileConfiguration getConfig() { return config; }
    public FileConfiguration getMainGuiConfig() { return mainGuiConfig; }
    public FileConfiguration getStorageGuiConfig() { return storageGuiConfig; }
    public FileConfiguration getConfirmGuiConfig() { return confirmGuiConfig; }

    public SpawnerType getSpawnerType(String id) {
        // Upper-casing matches how ids are stored in loadSpawnerTypes.
        return id == null ? null : spawnerTypes.get(id.toUpperCase(Locale.ROOT));
    }

    public Map<String, SpawnerType> getSpawnerTypes() {
        // This is a read-only view of the live map, so later reloads show through it.
        return Collections.unmodifiableMap(spawnerTypes);
    }

    /** Maximum spawners per stack, read from config.yml ('max-spawners-per-stack'). */
    public int getMaxStack() {
        // Values below 1, including 0 or negatives, are clamped to 1.
        return Math.max(1, config.getInt("max-spawners-per-stack", 100000));
    }

    /** Toggle turning natural mob-spawners into SmartSpawners ones. */
    public boolean isNaturalConversionEnabled() {
        return config.getBoolean("convert-natural-spawners", true);
    }

    /** Whether natural-spawner conversion is active in the given world. */
    public boolean isNaturalConversionWorld(String world) {
        // World names are compared case-insensitively; an empty or missing list enables conversion
        // everywhere.
        for (String w : config.getStringList("natural-spawners.disabled-worlds")) {
            if (w.equalsIgnoreCase(world)) return false;
        }
        return true;
    }

    public String getItemName(Material material) {
        String custom = itemNames.get(material);
        // Without an item-names entry, IRON_INGOT shows as "Iron Ingot".
        return custom != null ? custom : prettify(material.name());
    }

    /** ZOMBIE -&gt; "Zombie", IRON_INGOT -&gt; "Iron Ingot". */
    public static String prettify(String enumName) {
        StringBuilder sb = new StringBuilder();
        // Empty parts from doubled underscores are skipped, so "A__B" becomes "A B".
        for (String part : enumName.toLowerCase(Locale.ROOT).split("_")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    /**
     * Replaces placeholder pairs into the string. Only the given placeholders are
     * substituted.
     */
    public static String replace(String text, String... pairs) {
        if (text == null) return "";
        // Pairs are applied in order, each to the output of the previous ones, and an unpaired
        // trailing argument is ignored. For example, ("%amount% x", "%amount%", "5") gives "5 x".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        return text;
    }

    /** Returns a colored message from config.yml, with the given placeholder pairs replaced. */
    public String message(String key, String... pairs) {
        String raw = config.getString("messages." + key, "");
        // An empty or missing message yields "", which send and actionBar treat as "send nothing".
        if (raw == null || raw.isEmpty()) return "";
        return ColorUtil.color(replace(raw, pairs));
    }

    /** Sends a config message (no-op if the message is empty). */
    public void send(CommandSender sender, String key, String... pairs) {
        String msg = message(key, pairs);
        if (!msg.isEmpty()) sender.sendMessage(msg);
    }

    /** Sends a config message to the player's action bar. */
    public void actionBar(Player player, String key, String... pairs) {
        String msg = message(key, pairs);
        if (!msg.isEmpty()) {
            // Legacy color codes from message are converted into chat components for the action
            // bar.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(msg));
        }
    }

    /** Plays a configured sound, tolerant of bad sound names. */
    public void playSound(Player player, String key) {
        String name = config.getString("sounds." + key, "");
        if (name == null || name.isEmpty()) {
            return;
        }
        Sound sound;
        try {
            // The enum name is tried first; any exception or linkage error falls through to the
            // registry lookup.
            sound = Sound.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (Exception | LinkageError ignored) {
            // Fall back to a registry lookup of the name
            sound = Registry.SOUNDS.match(name);
        }
        // A name that matches nothing in either lookup plays no sound.
        if (sound != null) {
            player.playSound(player.getLocation(), sound, 1f, 1f);
        }
    }
}
