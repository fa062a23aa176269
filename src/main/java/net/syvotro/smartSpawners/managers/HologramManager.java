/*
 * Keeps one floating text display per spawner key and keeps its text current. refresh looks up the
 * spawner's type and builds the text from the type's lines or the global config lines. It then
 * either edits the display already stored for that key or spawns a new one above the block and
 * stores it. remove and clearAll despawn displays and drop them from the map. The map is the only
 * link between keys and entities, so a display that has become invalid is replaced by the next
 * refresh.
 */
package net.syvotro.smartSpawners.managers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syvotro.smartSpawners.SmartSpawners;
import net.syvotro.smartSpawners.models.SmartSpawner;
import net.syvotro.smartSpawners.models.SpawnerKey;
import net.syvotro.smartSpawners.models.SpawnerType;
import net.syvotro.smartSpawners.utils.ColorUtil;
import net.syvotro.smartSpawners.utils.NumberUtil;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;

/**
 * Shows a floating text display above spawners whose chunk is loaded.
 *
 * <p>Holograms are spawned as non-persistent entities and only when holograms
 * are enabled in the config. {@link #refresh(SmartSpawner)} updates an
 * existing hologram when its text changes, or spawns a new one if there is
 * none yet.
 */
public class HologramManager {

    private final SmartSpawners plugin;
    /**
     * Entries may hold displays that are no longer valid, so every reader checks isValid before
     * using one.
     */
    private final Map<SpawnerKey, TextDisplay> holograms = new HashMap<>();

    public HologramManager(SmartSpawners plugin) {
        this.plugin = plugin;
    }

    /** True if holograms are enabled in the config. */
    public boolean isEnabled() {
        return plugin.getConfigManager().getConfig().getBoolean("holograms.enabled", false);
    }

    /** Updates the hologram for a spawner, creating it if needed. No-op when holograms are disabled. */
    public void refresh(SmartSpawner spawner) {
        // Removed spawners and unknown types return early and leave any existing display as it is.
        if (!isEnabled() || spawner.isRemoved()) return;
        SpawnerType type = plugin.getConfigManager().getSpawnerType(spawner.getTypeId());
        if (type == null) return;

        SpawnerKey key = spawner.getKey();
        World world = key.getWorld();
        // A spawner in an unloaded chunk gets no display; a later refresh creates it once the
        // chunk is loaded.
        if (!key.isChunkLoaded(world)) return;

        String text = buildText(spawner, type);
        TextDisplay display = holograms.get(key);
        if (display != null && display.isValid()) {
            // setText is called only when the text differs, so refreshing with unchanged values
            // does not touch the entity.
            if (!text.equals(display.getText())) display.setText(text);
            return;
        }

        // The type's own offset wins over the global one, which defaults to 1.5. For a spawner at
        // block (10, 64, -3) with that default, the display sits at (10.5, 65.5, -2.5), centred
        // over the block.
        double offset = type.getHologramOffset() != null
                ? type.getHologramOffset()
                : plugin.getConfigManager().getConfig().getDouble("holograms.offset", 1.5);
        Location loc = new Location(world, key.x() + 0.5, key.y() + offset, key.z() + 0.5);
        // Settings are applied in the spawn callback, before the entity is added. Because the
        // entity is non-persistent it is not saved, so holograms only come back through refresh.
        display = world.spawn(loc, TextDisplay.class, d -> {
            d.setPersistent(false);
            d.setBillboard(Display.Billboard.CENTER);
            d.setDefaultBackground(false);
            d.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            d.setShadowed(true);
            d.setText(text);
        });
        // Overwrites any stale entry for this key whose display was invalid.
        holograms.put(key, display);
    }

    private String buildText(SmartSpawner spawner, SpawnerType type) {
        SpawnerManager manager = plugin.getSpawnerManager();
        List<String> lines = type.getHologramLines() != null
                ? type.getHologramLines()
                : plugin.getConfigManager().getConfig().getStringList("holograms.lines");

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            // The *-amount placeholders carry the same values as %xp%, %max-xp% and %items%, so
            // either spelling works in config lines.
            String line = ConfigManager.replace(lines.get(i),
                    "%amount%", NumberUtil.grouped(spawner.getAmount()),
                    "%type%", type.getDisplayName(),
                    "%xp%", NumberUtil.compact(spawner.getStoredXp()),
                    "%max-xp%", NumberUtil.compact(manager.getMaxXp(spawner)),
                    "%items%", NumberUtil.compact(spawner.getTotalItems()),
                    "%fill-percentage%", NumberUtil.percent(manager.getFillPercentage(spawner)),
                    "%xp-amount%", NumberUtil.compact(spawner.getStoredXp()),
                    "%max-xp-amount%", NumberUtil.compact(manager.getMaxXp(spawner)),
                    "%item-amount%", NumberUtil.compact(spawner.getTotalItems()));
            text.append(ColorUtil.color(line));
            // Lines are joined by newlines with none trailing, so an empty line list yields empty
            // text.
            if (i < lines.size() - 1) text.append('\n');
        }
        return text.toString();
    }

    /**
     * The map entry is dropped even when its display is already invalid.
     */
    public void remove(SpawnerKey key) {
        TextDisplay display = holograms.remove(key);
        if (display != null && display.isValid()) display.remove();
    }

    public void clearAll() {
        for (TextDisplay display : holograms.values()) {
            if (display != null && display.isValid()) display.remove();
        }
        // Clearing after the loop empties the map, so the next refresh spawns fresh displays.
        holograms.clear();
    }
}
