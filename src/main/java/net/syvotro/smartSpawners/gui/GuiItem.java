package net.syvotro.smartSpawners.gui;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;

/**
 * A menu button from the menu configs.
 */
public record GuiItem(
        int slot,
        Material material,
        String texture,
        boolean spawnerIcon,
        String name,
        List<String> lore,
        GuiAction action,
        GuiAction leftAction,
        GuiAction rightAction,
        GuiAction shiftAction
) {

    /** The action for a given click; unset variants fall back to {@link #action()}. */
    public GuiAction actionFor(ClickType click) {
        // Shift is checked first because a shift-click also counts as a left or right click. With
        // SHIFT_LEFT and both shiftAction and leftAction set, shiftAction wins. If nothing
        // matches, action() is returned, and that may itself be null.
        if (click.isShiftClick() && this.shiftAction != null) {
            return this.shiftAction;
        }
        if (click.isLeftClick() && this.leftAction != null) {
            return this.leftAction;
        }
        if (click.isRightClick() && this.rightAction != null) {
            return this.rightAction;
        }
        return this.action;
    }
}
