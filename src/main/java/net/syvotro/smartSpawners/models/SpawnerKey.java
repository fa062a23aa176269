package net.syvotro.smartSpawners.models;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Location of a spawner block: world name and block coordinates. Used as a map key.
 */
public record SpawnerKey(String world, int x, int y, int z) {

    public static SpawnerKey of(Block block) {
        return new SpawnerKey(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }

    /** The loaded world of this name, or null. */
    public World getWorld() {
        return Bukkit.getWorld(this.world);
    }

    /** True when the chunk holding this block is loaded in the given world; false for a null world. */
    public boolean isChunkLoaded(World world) {
        // Block coordinates shift down by 4 to chunk coordinates, negatives included.
        return world != null && world.isChunkLoaded(this.x >> 4, this.z >> 4);
    }

    @Override
    public String toString() {
        return this.world + " " + this.x + ", " + this.y + ", " + this.z;
    }
}
