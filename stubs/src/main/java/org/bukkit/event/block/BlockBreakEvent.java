// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private boolean dropItems = true, cancel;

    public BlockBreakEvent(Block theBlock, Player player) {
        super(theBlock);
        this.player = player;
    }

    public Player getPlayer() { return player; }
    public void setDropItems(boolean dropItems) { this.dropItems = dropItems; }
    public boolean isDropItems() { return dropItems; }
    /**
     * Ignores the value; Bukkit's event stores it as the experience to drop.
     */
    public void setExpToDrop(int exp) { }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
