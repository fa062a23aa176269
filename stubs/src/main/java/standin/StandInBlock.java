// Stand-in server: a block reference (world + position) and block-state snapshots, spawners included.
package standin;

import java.util.Objects;
import org.bukkit.*;
import org.bukkit.block.*;

public final class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return world.type(x, y, z); }
    public void setType(Material type) { world.setType(x, y, z, type); }
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }

    /**
     * Only spawners keep tile state here, so chests, signs and other tile blocks come back as a
     * plain snapshot, unlike Spigot, which returns a typed state for each.
     */
    public BlockState getState() {
        BlockSnap.Spawner tile = world.tiles.get(new StandInWorld.Pos(x, y, z));
        return tile != null ? tile.copy() : new BlockSnap(this, getType());
    }

    @Override
    public boolean equals(Object o) { return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }

    @Override
    public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
}
