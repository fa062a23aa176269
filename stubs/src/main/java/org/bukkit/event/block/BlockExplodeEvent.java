// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
    private boolean cancel;
    private final List<Block> blocks;

    /**
     * Discards yield; Bukkit's event keeps it for getYield.
     */
    public BlockExplodeEvent(Block what, List<Block> blocks, float yield) {
        super(what);
        this.blocks = blocks;
    }

    public List<Block> blockList() { return blocks; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
