package net.syvotro.smartSpawners.listeners;

import net.syvotro.smartSpawners.SmartSpawners;
import net.syvotro.smartSpawners.managers.SpawnerManager;
import net.syvotro.smartSpawners.models.SmartSpawner;

import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Converts natural spawners when their chunk loads or when they try to spawn, and stops smart
 * spawners from spawning mobs: their drops and XP come from the manager's tick.
 */
public class NaturalSpawnerListener implements Listener {

    private final SmartSpawners plugin;

    public NaturalSpawnerListener(SmartSpawners plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // scanChunk converts each chunk's natural spawners once.
        plugin.getSpawnerManager().scanChunk(event.getChunk());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSpawnerSpawn(SpawnerSpawnEvent event) {
        CreatureSpawner state = event.getSpawner();
        if (state == null) {
            return;
        }
        Block block = state.getBlock();
        SpawnerManager manager = plugin.getSpawnerManager();
        SmartSpawner spawner = manager.getSpawner(block);
        if (spawner == null) {
            spawner = manager.convertNatural(block);
        }
        // A spawner that stays natural (conversion off or no matching type) spawns as usual.
        if (spawner == null) {
            return;
        }
        event.setCancelled(true);
        manager.scheduleDelayReset(block);
    }
}
