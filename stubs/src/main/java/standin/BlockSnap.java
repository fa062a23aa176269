// Stand-in server: a block reference (world + position) and block-state snapshots, spawners included.
package standin;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.EntityType;

public class BlockSnap implements BlockState {
    final StandInBlock block;
    private Material type;

    BlockSnap(StandInBlock block, Material type) {
        this.block = block;
        this.type = type;
    }

    public Block getBlock() { return block; }
    public Material getType() { return type; }
    public World getWorld() { return block.getWorld(); }
    public int getX() { return block.getX(); }
    public int getY() { return block.getY(); }
    public int getZ() { return block.getZ(); }
    public Location getLocation() { return block.getLocation(); }
    public boolean update() { return update(false, true); }
    public boolean update(boolean force) { return update(force, true); }

    /**
     * applyPhysics is ignored and only the material is written back; Spigot also applies the
     * snapshot's block data.
     */
    public boolean update(boolean force, boolean applyPhysics) {
        if (block.getType() != type) {
            if (!force) {
                return false;
            }
            block.setType(type);
        }
        return true;
    }

    static final class Spawner extends BlockSnap implements CreatureSpawner {
        private EntityType spawned;
        private int delay = 20, min = 200, max = 800;

        Spawner(StandInBlock block) {
            super(block, Material.SPAWNER);
        }

        Spawner copy() {
            Spawner s = new Spawner(block);
            s.spawned = spawned;
            s.delay = delay;
            s.min = min;
            s.max = max;
            return s;
        }

        @Override
        public boolean update(boolean force, boolean applyPhysics) {
            if (!super.update(force, applyPhysics)) {
                return false;
            }
            // the snapshot becomes the block's state
            ((StandInWorld) getWorld()).tiles.put(new StandInWorld.Pos(getX(), getY(), getZ()), copy());
            return true;
        }

        public EntityType getSpawnedType() { return spawned; }
        public void setSpawnedType(EntityType type) { spawned = type; }
        public int getDelay() { return delay; }
        public void setDelay(int delay) { this.delay = delay; }
        public int getMinSpawnDelay() { return min; }
        public int getMaxSpawnDelay() { return max; }
    }
}
