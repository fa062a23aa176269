// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit;

import org.bukkit.block.BlockState;
import org.bukkit.persistence.PersistentDataHolder;

public interface Chunk extends PersistentDataHolder {
    World getWorld();
    BlockState[] getTileEntities();
    boolean isLoaded();
}
