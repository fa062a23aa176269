// Stand-in server: a world of blocks, chunks and entities, and the host side of explosions and spawns.
package standin;

import java.util.*;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;

public final class StandInWorld implements World {
    record Pos(int x, int y, int z) {
    }

    final StandInServer server;
    private final String name;
    private final Map<Pos, Material> blocks = new HashMap<>();
    final Map<Pos, BlockSnap.Spawner> tiles = new LinkedHashMap<>();
    private final Map<Long, StandInChunk> chunks = new LinkedHashMap<>();
    final List<Entity> entities = new ArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public void explode(Location at, List<Block> blocks) {
        EntityExplodeEvent e = new EntityExplodeEvent(new StandInEntity(this, at, EntityType.TNT), at, new ArrayList<>(blocks), 1f);
        blast(e, e.blockList());
    }

    public void explodeBlock(Block source, List<Block> blocks) {
        BlockExplodeEvent e = new BlockExplodeEvent(source, new ArrayList<>(blocks), 1f);
        blast(e, e.blockList());
    }

    private void blast(Event e, List<Block> list) {
        server.getPluginManager().callEvent(e);
        if (!((org.bukkit.event.Cancellable) e).isCancelled()) {
            list.forEach(b -> b.setType(Material.AIR));
        }
    }

    public boolean trySpawn(Block spawnerBlock) {
        if (!(spawnerBlock.getState() instanceof CreatureSpawner cs) || cs.getSpawnedType() == null) {
            return false;
        }
        StandInEntity mob = new StandInEntity.Mob(this, spawnerBlock.getLocation().add(0.5, 0, 0.5), cs.getSpawnedType());
        SpawnerSpawnEvent e = new SpawnerSpawnEvent(mob, cs);
        server.getPluginManager().callEvent(e);
        if (!e.isCancelled()) {
            entities.add(mob);
        }
        return !e.isCancelled();
    }

    Material type(int x, int y, int z) { return blocks.getOrDefault(new Pos(x, y, z), Material.AIR); }

    void setType(int x, int y, int z, Material type) {
        Pos p = new Pos(x, y, z);
        if (type != Material.SPAWNER) {
            tiles.remove(p);
        } else if (blocks.get(p) != Material.SPAWNER) {
            tiles.put(p, new BlockSnap.Spawner(new StandInBlock(this, x, y, z)));
        }
        if (type.isAir()) {
            blocks.remove(p);
        } else {
            blocks.put(p, type);
        }
    }

    StandInChunk chunk(int x, int z) {
        return chunks.computeIfAbsent((long) x << 32 | z & 0xffffffffL, k -> new StandInChunk(this, x, z));
    }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) {
                list.add(p);
            }
        }
        return list;
    }

    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>(entities);
        list.addAll(getPlayers());
        return list;
    }

    public Chunk[] getLoadedChunks() { return chunks.values().stream().filter(StandInChunk::isLoaded).toArray(Chunk[]::new); }
    public boolean isChunkLoaded(int x, int z) { return chunk(x, z).loaded; }

    public void loadChunk(int x, int z) {
        StandInChunk c = chunk(x, z);
        if (!c.loaded) {
            c.loaded = true;
            server.getPluginManager().callEvent(new ChunkLoadEvent(c));
        }
    }

    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        // Any class other than TextDisplay gets a mob of unknown entity type in this stub, so
        // asking for a specific entity class such as Zombie throws IllegalArgumentException,
        // unlike Bukkit, which spawns an entity of the requested class.
        StandInEntity e = clazz == TextDisplay.class ? new StandInEntity.Text(this, location)
                : new StandInEntity.Mob(this, location, EntityType.UNKNOWN);
        if (!clazz.isInstance(e)) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        T t = clazz.cast(e);
        if (function != null) {
            function.accept(t);
        }
        entities.add(e);
        return t;
    }

    public Item dropItem(Location location, ItemStack item) {
        StandInEntity.Dropped e = new StandInEntity.Dropped(this, location, item.clone());
        entities.add(e);
        return e;
    }

    public Item dropItemNaturally(Location l, ItemStack item) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        return dropItem(new Location(this, Math.floor(l.getX()) + r.nextDouble(0.25, 0.75),
                Math.floor(l.getY()) + r.nextDouble(0.25, 0.75), Math.floor(l.getZ()) + r.nextDouble(0.25, 0.75)), item);
    }

    @Override
    public String toString() { return "StandInWorld{name=" + name + "}"; }

    static final class StandInChunk implements Chunk {
        private final StandInWorld world;
        private final int x, z;
        private final Pdc pdc = new Pdc();
        boolean loaded;

        StandInChunk(StandInWorld world, int x, int z) {
            this.world = world;
            this.x = x;
            this.z = z;
        }

        public World getWorld() { return world; }
        public boolean isLoaded() { return loaded; }
        public Pdc getPersistentDataContainer() { return pdc; }

        public BlockState[] getTileEntities() {
            // Only spawner blocks are recorded as tile entities in this stub, so this returns
            // spawner states alone, unlike Bukkit, which returns every tile entity in the chunk
            // (chests, signs, furnaces and the rest).
            return world.tiles.keySet().stream().filter(p -> p.x >> 4 == x && p.z >> 4 == z)
                    .map(p -> world.getBlockAt(p.x, p.y, p.z).getState()).toArray(BlockState[]::new);
        }

        @Override
        public String toString() { return "StandInChunk{" + world.name + "," + x + "," + z + "}"; }
    }
}
