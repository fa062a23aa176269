// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit;

import java.util.List;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Block getBlockAt(int x, int y, int z);
    List<Player> getPlayers();
    List<Entity> getEntities();
    Chunk[] getLoadedChunks();
    boolean isChunkLoaded(int x, int z);
    void loadChunk(int x, int z);
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
    Item dropItem(Location location, ItemStack item);
    Item dropItemNaturally(Location location, ItemStack item);
}
