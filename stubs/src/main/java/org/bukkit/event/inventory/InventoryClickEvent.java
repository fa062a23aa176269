// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final ClickType click;
    private final int rawSlot;

    /**
     * SlotType is discarded; Bukkit's event keeps it for getSlotType.
     */
    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click) {
        super(view);
        this.rawSlot = slot;
        this.click = click;
    }

    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public Inventory getClickedInventory() { return getView().getInventory(rawSlot); }
}
