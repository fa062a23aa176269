package net.syvotro.smartSpawners.gui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.syvotro.smartSpawners.models.SmartSpawner;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Inventory holder for every SmartSpawners menu. It carries the spawner
 * reference, the buttons by slot, the page and the rendered version.
 */
public class SpawnerGUIHolder implements InventoryHolder {

    /** The kind of menu this holder renders. */
    public enum Menu { MAIN, STORAGE, CONFIRM }

    /**
     * The spawner and the menu kind are fixed, so showing another menu kind needs a new holder.
     */
    private final SmartSpawner spawner;
    private final Menu menu;
    private Inventory inventory;

    /** Picked storage page. */
    private int page;

    /** Buttons by slot. */
    private final Map<Integer, GuiItem> buttons = new HashMap<>();

    /** What is currently in the storage-menu loot slots. */
    private final ItemStack[] loot = new ItemStack[54];

    /** Version the menu last rendered against; -1 before the first render. */
    private int renderedVersion = -1;

    /**
     * The page is stored as given here. Only setPage clamps it.
     */
    public SpawnerGUIHolder(SmartSpawner spawner, Menu menu, int page) {
        this.spawner = spawner;
        this.menu = menu;
        this.page = page;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public SmartSpawner getSpawner() {
        return this.spawner;
    }

    public Menu getMenu() {
        return this.menu;
    }

    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        // Negative pages clamp to 0. There is no upper bound at this point.
        this.page = Math.max(0, page);
    }

    public GuiItem getButton(int slot) {
        return this.buttons.get(slot);
    }

    public void setButton(int slot, GuiItem item) {
        this.buttons.put(slot, item);
    }

    public ItemStack getLoot(int slot) {
        // An out-of-range slot reads as null, the same as an empty slot.
        return slot >= 0 && slot < this.loot.length ? this.loot[slot] : null;
    }

    public void setLoot(int slot, ItemStack item) {
        if (slot >= 0 && slot < this.loot.length) {
            this.loot[slot] = item;
        }
    }

    /** Forgets any state tied to a previously rendered layout. */
    public void clear() {
        // The page and renderedVersion are kept.
        this.buttons.clear();
        Arrays.fill(this.loot, null);
    }

    public int getRenderedVersion() {
        return this.renderedVersion;
    }

    public void setRenderedVersion(int version) {
        this.renderedVersion = version;
    }
}
