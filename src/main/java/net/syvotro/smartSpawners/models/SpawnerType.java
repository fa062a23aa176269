/*
 * Holds the fixed definition of one spawner kind: the entity it spawns, drop interval, XP per
 * drop, the item used to place it, its GUI icon, its hologram lines and its drop table. Only the
 * interval and XP are checked, clamped in the constructor. Every other value, including the lists
 * and the drop map, is stored and returned by reference without copying, so whoever holds those
 * objects can change what this type reports.
 */
package net.syvotro.smartSpawners.models;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class SpawnerType {

    private final String id;
    private final EntityType entityType;
    private final String displayName;
    private final String title;
    private final int timeSeconds;
    private final int xpAmount;
    private final Material placeMaterial;
    private final String placeName;
    private final List<String> placeLore;
    private final Material guiMaterial;
    private final String guiTexture;
    private final String guiName;
    private final List<String> guiLore;
    /**
     * Maps each material to the DropItem rule that sets its count range and price.
     */
    private final Map<Material, DropItem> drops;
    private final List<String> hologramLines;
    /**
     * Boxed so it can be absent; the getter then returns null rather than a default offset.
     */
    private final Double hologramOffset;

    public SpawnerType(String id, EntityType entityType, String displayName, String title,
            int timeSeconds, int xpAmount, Material placeMaterial, String placeName,
            List<String> placeLore, Material guiMaterial, String guiTexture, String guiName,
            List<String> guiLore, Map<Material, DropItem> drops, List<String> hologramLines,
            Double hologramOffset) {
        this.id = id;
        this.entityType = entityType;
        this.displayName = displayName;
        this.title = title;
        // An interval of 0 or less becomes 1 second, so every type has a positive drop interval.
        this.timeSeconds = Math.max(1, timeSeconds);
        // Negative XP amounts are clamped to zero.
        this.xpAmount = Math.max(0, xpAmount);
        this.placeMaterial = placeMaterial;
        this.placeName = placeName;
        // The list is kept as given, so later edits to it by the caller show through getPlaceLore.
        this.placeLore = placeLore;
        this.guiMaterial = guiMaterial;
        this.guiTexture = guiTexture;
        this.guiName = guiName;
        this.guiLore = guiLore;
        this.drops = drops;
        this.hologramLines = hologramLines;
        this.hologramOffset = hologramOffset;
    }

    public String getId() { return id; }

    public EntityType getEntityType() { return entityType; }

    public String getDisplayName() { return displayName; }

    public String getTitle() { return title; }

    public int getTimeSeconds() { return timeSeconds; }

    public int getXpAmount() { return xpAmount; }

    public Material getPlaceMaterial() { return placeMaterial; }

    public String getPlaceName() { return placeName; }

    public List<String> getPlaceLore() { return placeLore; }

    public Material getGuiMaterial() { return guiMaterial; }

    public String getGuiTexture() { return guiTexture; }

    public String getGuiName() { return guiName; }

    public List<String> getGuiLore() { return guiLore; }

    /**
     * Returns the stored map itself, so changes made through it alter this type's drop table.
     */
    public Map<Material, DropItem> getDrops() { return drops; }

    public List<String> getHologramLines() { return hologramLines; }

    public Double getHologramOffset() { return hologramOffset; }
}
