/*
 * Converts between spawner types and placeable item stacks, keeping type id, stack amount, stored
 * XP and stored item counts in the item's persistent data container. create builds the name, lore
 * and data entries. read reverses this: it returns null when there is no type entry and fills in
 * defaults for missing amount and XP. Item counts are stored as one string of MATERIAL=count pairs
 * joined by semicolons, written by serialize and parsed by deserialize. XP and item entries are
 * written only when positive.
 */
package net.syvotro.smartSpawners.managers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.syvotro.smartSpawners.SmartSpawners;
import net.syvotro.smartSpawners.models.SpawnerType;
import net.syvotro.smartSpawners.utils.ItemBuilder;
import net.syvotro.smartSpawners.utils.NumberUtil;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds physical spawner items (for placing) and reads their stored data.
 *
 * <p>Spawner items use the {@link SpawnerType#getPlaceMaterial()}
 * and {@link SpawnerType#getPlaceName()} of their type. Internal PDC keys store the
 * type, amount, XP and stored items.
 */
public class SpawnerItemFactory {

    private final SmartSpawners plugin;
    /**
     * Keys are namespaced to the plugin; renaming any of them makes existing items unreadable by
     * read.
     */
    private final NamespacedKey typeKey;
    private final NamespacedKey amountKey;
    private final NamespacedKey xpKey;
    private final NamespacedKey itemsKey;

    /** Result of reading a spawner item: type, stack amount and stored data. */
    public record SpawnerItem(String typeId, int amount, long xp, Map<Material, Long> items) {
        /**
         * items is never null here, because read always builds the map through deserialize.
         */
        public boolean hasStorage() {
            return xp > 0 || !items.isEmpty();
        }
    }

    public SpawnerItemFactory(SmartSpawners plugin) {
        this.plugin = plugin;
        this.typeKey = new NamespacedKey(plugin, "spawner_type");
        this.amountKey = new NamespacedKey(plugin, "spawner_amount");
        this.xpKey = new NamespacedKey(plugin, "spawner_xp");
        this.itemsKey = new NamespacedKey(plugin, "spawner_items");
    }

    /** Creates a spawner item stack for the given type and amount, without stored XP or items. */
    public ItemStack create(SpawnerType type, int amount) {
        return create(type, amount, 0, Collections.emptyMap());
    }

    /** Creates a spawner item stack with stored XP and items. */
    public ItemStack create(SpawnerType type, int amount, long xp, Map<Material, Long> items) {
        ConfigManager cfg = plugin.getConfigManager();
        String name = type.getPlaceName();
        // The suffix is added only for stacks above one. For amount 3, the configured suffix is
        // appended with %amount% replaced by the grouped number.
        if (amount > 1) {
            name += ConfigManager.replace(
                    cfg.getConfig().getString("spawner-item.amount-suffix", " &7(x%amount%)"),
                    "%amount%", NumberUtil.grouped(amount));
        }

        // Sums every stored count. Storage lore and the items entry depend on this total being
        // positive.
        long totalItems = 0;
        for (long v : items.values()) totalItems += v;

        // Copies the type's lore so the added storage lines do not change the type's list.
        List<String> lore = new ArrayList<>(type.getPlaceLore());
        if (xp > 0 || totalItems > 0) {
            for (String line : cfg.getConfig().getStringList("spawner-item.storage-lore")) {
                lore.add(ConfigManager.replace(line,
                        "%items%", NumberUtil.compact(totalItems),
                        "%xp%", NumberUtil.compact(xp)));
            }
        }

        ItemBuilder builder = new ItemBuilder(type.getPlaceMaterial())
                .name(name)
                .lore(lore)
                .pdcString(typeKey, type.getId())
                .pdcInt(amountKey, amount);
        if (xp > 0) builder.pdcLong(xpKey, xp);
        // serialize drops entries that are not positive.
        if (totalItems > 0) builder.pdcString(itemsKey, serialize(items));
        return builder.build();
    }

    /** Reads a spawner item, or returns {@code null} if it is not a spawner. */
    public SpawnerItem read(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        String typeId = pdc.get(typeKey, PersistentDataType.STRING);
        if (typeId == null) return null;

        // A stored amount of zero or less reads back as 1.
        int amount = Math.max(1, pdc.getOrDefault(amountKey, PersistentDataType.INTEGER, 1));
        long xp = pdc.getOrDefault(xpKey, PersistentDataType.LONG, 0L);
        // A missing items entry deserializes to an empty map, never null.
        Map<Material, Long> items = deserialize(pdc.get(itemsKey, PersistentDataType.STRING));
        return new SpawnerItem(typeId, amount, xp, items);
    }

    private static String serialize(Map<Material, Long> items) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Material, Long> e : items.entrySet()) {
            // Non-positive counts are skipped, and the separator goes only between entries. For
            // example {IRON_INGOT=5, GOLD_INGOT=0, STRING=12} gives "IRON_INGOT=5;STRING=12", in
            // map iteration order.
            if (e.getValue() <= 0) continue;
            if (!sb.isEmpty()) sb.append(';');
            sb.append(e.getKey().name()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static Map<Material, Long> deserialize(String data) {
        // An EnumMap keeps entries in Material declaration order.
        Map<Material, Long> items = new EnumMap<>(Material.class);
        if (data == null || data.isEmpty()) return items;
        for (String part : data.split(";")) {
            int eq = part.indexOf('=');
            // Skips parts with no '=' or with an empty name before it.
            if (eq <= 0) continue;
            Material mat = Material.matchMaterial(part.substring(0, eq));
            try {
                long amount = Long.parseLong(part.substring(eq + 1));
                // Unknown material names and non-positive counts are dropped. Duplicates are
                // summed, so "STRING=3;STRING=4" reads as STRING=7.
                if (mat != null && amount > 0) items.merge(mat, amount, Long::sum);
            } catch (NumberFormatException ignored) {
                // Skip corrupt entries.
            }
        }
        return items;
    }
}
