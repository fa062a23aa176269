/*
 * Tracks a placed spawner's stack size, stored XP, stored items per material and drop countdown.
 * Changes to amount, XP and items go through changed(), which bumps a version counter and sets the
 * dirty flag. The countdown and removed flag change neither. The constructor loads items through
 * addItem and then resets dirty, so a freshly built spawner reads as clean.
 */
package net.syvotro.smartSpawners.models;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;

/**
 * Mutable runtime state of one placed spawner.
 */
public class SmartSpawner {

    /** Sentinel owner used when no owner is given. */
    public static final UUID NO_OWNER = new UUID(0L, 0L);

    private final SpawnerKey key;
    private final String typeId;
    private final UUID owner;

    private int amount;
    private long storedXp;
    /**
     * addItem only merges positive amounts and takeItem drops an entry once it reaches zero, so
     * stored entries carry positive counts.
     */
    private final Map<Material, Long> storedItems = new EnumMap<>(Material.class);
    private int secondsUntilDrop;

    private int version;
    private boolean dirty;
    private boolean removed;

    public SmartSpawner(SpawnerKey key, String typeId, int amount, UUID owner,
            long storedXp, Map<Material, Long> storedItems) {
        this.key = key;
        this.typeId = typeId;
        // A stack holds at least one spawner, so 0 or a negative count becomes 1.
        this.amount = Math.max(1, amount);
        this.owner = owner != null ? owner : NO_OWNER;
        this.storedXp = Math.max(0, storedXp);

        // Loading through addItem skips null materials and non-positive counts.
        if (storedItems != null) {
            storedItems.forEach(this::addItem);
        }

        // Each merged entry called changed(), so dirty is reset here, while version keeps the
        // number of entries merged.
        this.dirty = false;
    }

    public SpawnerKey getKey() { return key; }

    public String getTypeId() { return typeId; }

    public UUID getOwner() { return owner; }

    /**
     * A null owner given to the constructor reads as having no owner.
     */
    public boolean hasOwner() { return !NO_OWNER.equals(owner); }

    public int getAmount() { return amount; }

    public void setAmount(int amount) {
        this.amount = Math.max(1, amount);
        changed();
    }

    public long getStoredXp() { return storedXp; }

    public void setStoredXp(long storedXp) {
        this.storedXp = Math.max(0, storedXp);
        changed();
    }

    /**
     * The view follows later changes but rejects writes, so edits must use addItem or takeItem to
     * bump version and dirty.
     */
    public Map<Material, Long> getStoredItems() {
        return Collections.unmodifiableMap(storedItems);
    }

    public long getItem(Material material) {
        return storedItems.getOrDefault(material, 0L);
    }

    public void addItem(Material material, long amount) {
        if (material == null || amount <= 0) return;
        storedItems.merge(material, amount, Long::sum);
        changed();
    }

    /**
     * Removes up to {@code amount} of {@code material}.
     *
     * @return how much was actually taken
     */
    public long takeItem(Material material, long amount) {
        long have = getItem(material);
        // With 10 stored and 25 asked, 10 are taken and the entry removed; a zero or negative
        // request returns 0 with no version change.
        long taken = Math.min(have, Math.max(0, amount));
        if (taken <= 0) return 0;

        if (have - taken <= 0) {
            storedItems.remove(material);
        } else {
            storedItems.put(material, have - taken);
        }

        changed();
        return taken;
    }

    public long getTotalItems() {
        long total = 0;
        for (long v : storedItems.values()) total += v;
        return total;
    }

    public int getSecondsUntilDrop() { return secondsUntilDrop; }

    /**
     * Timer changes skip changed(), so counting down never marks the spawner dirty.
     */
    public void setSecondsUntilDrop(int seconds) { this.secondsUntilDrop = seconds; }

    /**
     * Decrements before returning, so a timer at 1 returns 0.
     */
    public int tickTimer() { return --secondsUntilDrop; }

    public int getVersion() { return version; }

    public boolean isDirty() { return dirty; }

    public void markDirty() { this.dirty = true; }

    public void clearDirty() { this.dirty = false; }

    public boolean isRemoved() { return removed; }

    /**
     * Only sets the flag; dirty and version are left as they are.
     */
    public void markRemoved() { this.removed = true; }

    private void changed() {
        // The version only grows and is never reset by this class.
        this.version++;
        this.dirty = true;
    }
}
