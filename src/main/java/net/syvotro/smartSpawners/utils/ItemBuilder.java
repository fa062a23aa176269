/*
 * Builds item stacks in a chain. A builder wraps one stack together with the meta taken from it.
 * Each setter edits only that meta and returns the builder, and build writes the meta back onto
 * the stack. of keeps one base stack per material and texture in a shared map, so a textured
 * player head gets its profile once and each builder works on a clone. clearCache empties the map,
 * so later calls build fresh bases. Every setter, and build, skips its work when the material has
 * no meta.
 */
package net.syvotro.smartSpawners.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Fluent item stack builder. Names and lore are colored.
 */
public class ItemBuilder {

    /** Skin textures are looked up under this address by their texture id. */
    private static final String TEXTURE_URL = "http://textures.minecraft.net/texture/";

    /** Base stacks built by {@link #of(Material, String)}, per material and texture. */
    private static final Map<String, ItemStack> CACHE = new ConcurrentHashMap<>();

    /**
     * The meta is edited apart from the stack and reaches it only in build. A stack read before
     * build lacks the name, lore, flags and data set so far.
     */
    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this(new ItemStack(material));
    }

    private ItemBuilder(ItemStack item) {
        this.item = item;
        this.meta = item.getItemMeta();
    }

    /** A builder for the material; a player head given a texture wears it as its skin. */
    public static ItemBuilder of(Material material, String texture) {
        String tex = texture == null ? "" : texture;
        // The key joins the material name and the texture, so a head with a texture and a plain
        // head of the same material get separate entries. A null texture and an empty one share a
        // key and both give a plain stack.
        ItemStack base = CACHE.computeIfAbsent(material.name() + ':' + tex, k -> {
            ItemStack stack = new ItemStack(material);
            if (material == Material.PLAYER_HEAD && !tex.isEmpty()
                    && stack.getItemMeta() instanceof SkullMeta skull) {
                applyTexture(skull, tex);
                stack.setItemMeta(skull);
            }
            return stack;
        });
        // Cloning keeps the builder's edits off the cached base; without it, every later call to
        // of would start from those edits.
        return new ItemBuilder(base.clone());
    }

    private static void applyTexture(SkullMeta skull, String texture) {
        try {
            URL url = new URL(TEXTURE_URL + texture);
            // The same texture always gets the same profile id, so equal heads stack.
            PlayerProfile profile = Bukkit.createPlayerProfile(
                    UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)));
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(url);
            profile.setTextures(textures);
            skull.setOwnerProfile(profile);
        } catch (MalformedURLException | IllegalArgumentException ignored) {
            // An unusable texture leaves the plain head.
        }
    }

    public static void clearCache() {
        CACHE.clear();
    }

    public ItemBuilder name(String name) {
        if (this.meta != null) {
            this.meta.setDisplayName(ColorUtil.color(name));
        }
        return this;
    }

    public ItemBuilder lore(List<String> lore) {
        if (this.meta != null) {
            // Each line goes through ColorUtil.color on its own, so '&' and '&#rrggbb' codes work
            // in every lore line.
            List<String> colored = new ArrayList<>(lore.size());
            for (String line : lore) {
                colored.add(ColorUtil.color(line));
            }
            this.meta.setLore(colored);
        }
        return this;
    }

    public ItemBuilder hideFlags() {
        if (this.meta != null) {
            // ItemFlag.values() adds every flag the server knows, hiding attributes, enchantments
            // and the rest together.
            this.meta.addItemFlags(ItemFlag.values());
        }
        return this;
    }

    public ItemBuilder pdcString(NamespacedKey key, String value) {
        return pdc(key, PersistentDataType.STRING, value);
    }

    public ItemBuilder pdcInt(NamespacedKey key, int value) {
        return pdc(key, PersistentDataType.INTEGER, value);
    }

    public ItemBuilder pdcLong(NamespacedKey key, long value) {
        return pdc(key, PersistentDataType.LONG, value);
    }

    /**
     * The three pdc setters share this method. Each type has the same primitive and complex type,
     * so the value is stored as given, and a second call with the same key replaces the first
     * value.
     */
    private <T> ItemBuilder pdc(NamespacedKey key, PersistentDataType<T, T> type, T value) {
        if (this.meta != null) {
            this.meta.getPersistentDataContainer().set(key, type, value);
        }
        return this;
    }

    public ItemStack build() {
        if (this.meta != null) {
            // Writing the meta back is what puts the name, lore, flags and stored data on the
            // returned stack.
            this.item.setItemMeta(this.meta);
        }
        return this.item;
    }
}
