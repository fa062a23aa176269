package net.syvotro.smartSpawners.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.syvotro.smartSpawners.SmartSpawners;
import net.syvotro.smartSpawners.models.DropItem;
import net.syvotro.smartSpawners.models.SmartSpawner;
import net.syvotro.smartSpawners.models.SpawnerKey;
import net.syvotro.smartSpawners.models.SpawnerType;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Owns all live spawners: ticking, drop generation, capacity limits, natural conversion and
 * spawner-block preparation.
 */
public class SpawnerManager {

    /** One chest page worth of slots. */
    public static final int PAGE_SLOTS = 45;

    /** Capacity of one slot, expressed in weight units (64 weight = one full stack). */
    private static final long UNITS_PER_SLOT = 64L;

    /** Dirty spawners are flushed to the database this often, in ticks. */
    private static final long SAVE_INTERVAL_TICKS = 100L;

    private final SmartSpawners plugin;
    private final Map<SpawnerKey, SmartSpawner> spawners = new HashMap<>();
    private final Set<SpawnerKey> pendingDelayReset = new HashSet<>();
    private final NamespacedKey scannedChunkKey;

    private BukkitTask tickTask;
    private BukkitTask saveTask;

    /** How a sell attempt went. */
    public enum SellResult {
        /** The sellable stock was sold and the money deposited. */
        SOLD,
        /** Nothing stored (or nothing sellable) in this spawner. */
        NOTHING_TO_SELL,
        /** No economy provider available. */
        NO_ECONOMY,
        /** Deposit failed, so the stock was kept. */
        FAILED
    }

    /** Result of {@link #sell}: the outcome plus how much was sold and how many items moved. */
    public record SellOutcome(SellResult result, double value, long items) {
    }

    public SpawnerManager(SmartSpawners plugin) {
        this.plugin = plugin;
        // This key name is written into chunk data. Changing it makes every chunk count as
        // unscanned again.
        this.scannedChunkKey = new NamespacedKey(plugin, "natural_spawners_scanned");
    }

    // ------------------------------------------------------------------
    // lifecycle
    // ------------------------------------------------------------------

    public void load() {
        int unknownType = 0;
        for (SmartSpawner spawner : plugin.getDatabaseManager().loadAll()) {
            SpawnerType type = getType(spawner);
            if (type == null) {
                unknownType++;
            }
            // stagger the first drop so loaded spawners do not all fire together
            spawner.setSecondsUntilDrop(randomStartDelay(type));
            spawners.put(spawner.getKey(), spawner);
        }
        plugin.getLogger().info("Loaded " + spawners.size() + " spawners from the database.");
        if (unknownType > 0) {
            plugin.getLogger().warning(unknownType
                    + " spawners use a type that is not in spawners.yml; they are kept but paused.");
        }
    }

    public void start() {
        // Runs every 20 ticks, i.e. once per second, starting one second after start.
        tickTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
        saveTask = Bukkit.getScheduler().runTaskTimer(plugin, this::saveDirty,
                SAVE_INTERVAL_TICKS, SAVE_INTERVAL_TICKS);
    }

    public void shutdown() {
        // Timers are cancelled before the final flush, so no further tick changes state after it.
        if (tickTask != null) {
            tickTask.cancel();
        }
        if (saveTask != null) {
            saveTask.cancel();
        }
        saveDirty();
    }

    // ------------------------------------------------------------------
    // access
    // ------------------------------------------------------------------

    public SmartSpawner getSpawner(SpawnerKey key) {
        return spawners.get(key);
    }

    public SmartSpawner getSpawner(Block block) {
        return spawners.get(SpawnerKey.of(block));
    }

    public Collection<SmartSpawner> getSpawners() {
        return Collections.unmodifiableCollection(spawners.values());
    }

    public SpawnerType getType(SmartSpawner spawner) {
        return plugin.getConfigManager().getSpawnerType(spawner.getTypeId());
    }

    public SmartSpawner createSpawner(Block block, SpawnerType type, int amount,
                                      UUID owner, long storedXp,
                                      Map<Material, Long> storedItems) {
        SmartSpawner spawner = new SmartSpawner(
                SpawnerKey.of(block), type.getId(), amount, owner, storedXp, storedItems);
        register(spawner, type);
        saveNow(spawner);
        // The block is prepared on the next tick, not during this call. prepareBlock skips blocks
        // that are not vanilla spawners.
        Bukkit.getScheduler().runTask(plugin, () -> prepareBlock(block, type));
        return spawner;
    }

    private void register(SmartSpawner spawner, SpawnerType type) {
        SmartSpawner old = spawners.put(spawner.getKey(), spawner);
        // A different object at the same key is replaced. It is marked removed and its viewers are
        // closed, so no open GUI keeps acting on it.
        if (old != null && old != spawner) {
            old.markRemoved();
            plugin.getGuiManager().closeViewers(old);
        }
        spawner.setSecondsUntilDrop(randomStartDelay(type));
    }

    public void removeSpawner(SmartSpawner spawner) {
        // Two-argument remove only drops the entry if it still maps to this instance, so removing
        // a replaced spawner does not evict the one now at its key, nor its hologram or record.
        boolean current = spawners.remove(spawner.getKey(), spawner);
        spawner.markRemoved();
        plugin.getGuiManager().closeViewers(spawner);
        if (current) {
            plugin.getHologramManager().remove(spawner.getKey());
            plugin.getDatabaseManager().delete(spawner.getKey());
        }
    }

    // ------------------------------------------------------------------
    // persistence
    // ------------------------------------------------------------------

    public void saveNow(SmartSpawner spawner) {
        // The dirty flag is cleared before the snapshot is taken. Any later change marks the
        // spawner dirty again and is picked up by the next periodic save.
        spawner.clearDirty();
        plugin.getDatabaseManager().save(DatabaseManager.Snapshot.of(spawner));
    }

    public void saveDirty() {
        List<DatabaseManager.Snapshot> snapshots = new ArrayList<>();
        for (SmartSpawner spawner : spawners.values()) {
            if (spawner.isDirty()) {
                spawner.clearDirty();
                snapshots.add(DatabaseManager.Snapshot.of(spawner));
            }
        }
        plugin.getDatabaseManager().saveAll(snapshots);
    }

    // ------------------------------------------------------------------
    // blocks
    // ------------------------------------------------------------------

    public boolean isSpawnerBlock(Block block, SpawnerType type) {
        Material mat = block.getType();
        // Either a vanilla spawner or the type's own place material counts as the spawner still
        // being in place.
        return mat == Material.SPAWNER || (type != null && mat == type.getPlaceMaterial());
    }

    private void prepareBlock(Block block, SpawnerType type) {
        EntityType entityType = type.getEntityType();
        if (entityType == null || block.getType() != Material.SPAWNER) {
            return;
        }
        if (block.getState() instanceof CreatureSpawner cs) {
            try {
                if (cs.getSpawnedType() != entityType) {
                    cs.setSpawnedType(entityType);
                    // Forces the state onto the block without applying physics. It only runs when
                    // the mob type actually differs.
                    cs.update(true, false);
                }
            } catch (IllegalArgumentException ignored) {
                // entity type cannot be set on this spawner
            }
        }
    }

    private int randomStartDelay(SpawnerType type) {
        int time = type != null ? type.getTimeSeconds() : 60;
        // The range is 1..time inclusive. A time below 1 would make nextInt throw. Spawners with
        // an unknown type use 60 seconds.
        return ThreadLocalRandom.current().nextInt(1, time + 1);
    }

    // ------------------------------------------------------------------
    // natural spawner conversion
    // ------------------------------------------------------------------

    /**
     * Converts a naturally generated spawner into a smart spawner, if conversion is enabled in its
     * world and a matching type exists.
     */
    public SmartSpawner convertNatural(Block block) {
        if (block.getType() != Material.SPAWNER) {
            return null;
        }
        if (!(block.getState() instanceof CreatureSpawner cs)) {
            return null;
        }
        return convertNatural(block, cs);
    }

    private SmartSpawner convertNatural(Block block, CreatureSpawner state) {
        ConfigManager cfg = plugin.getConfigManager();
        if (!cfg.isNaturalConversionEnabled()
                || !cfg.isNaturalConversionWorld(block.getWorld().getName())) {
            return null;
        }
        EntityType entityType = state.getSpawnedType();
        if (entityType == null) {
            return null;
        }
        // The type is looked up by the entity type's enum name.
        SpawnerType type = cfg.getSpawnerType(entityType.name());
        if (type == null) {
            return null;
        }
        // Natural spawners start with amount 1, no owner, no xp and no items.
        SmartSpawner spawner = new SmartSpawner(
                SpawnerKey.of(block), type.getId(), 1, SmartSpawner.NO_OWNER, 0, null);
        register(spawner, type);
        saveNow(spawner);
        return spawner;
    }

    public void scanChunk(Chunk chunk) {
        ConfigManager cfg = plugin.getConfigManager();
        if (!cfg.isNaturalConversionEnabled()
                || !cfg.isNaturalConversionWorld(chunk.getWorld().getName())) {
            return;
        }
        PersistentDataContainer pdc = chunk.getPersistentDataContainer();
        // The marker is stored in the chunk itself, so each chunk is scanned once across restarts.
        // It is set even when nothing was converted.
        if (pdc.has(scannedChunkKey, PersistentDataType.BYTE)) {
            return;
        }
        for (BlockState state : chunk.getTileEntities()) {
            if (state instanceof CreatureSpawner cs
                    && !spawners.containsKey(SpawnerKey.of(state.getBlock()))) {
                convertNatural(state.getBlock(), cs);
            }
        }
        pdc.set(scannedChunkKey, PersistentDataType.BYTE, (byte) 1);
    }

    public void scanLoadedChunks() {
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                scanChunk(chunk);
            }
        }
    }

    // ------------------------------------------------------------------
    // instant-spawn mitigation
    // ------------------------------------------------------------------

    /**
     * On the next tick, sets the vanilla spawn delay of the block to a random value between its
     * minimum and maximum delay, so it does not spawn mobs immediately.
     */
    public void scheduleDelayReset(Block block) {
        SpawnerKey key = SpawnerKey.of(block);
        // add returns false when a reset is already queued for this block, so repeated calls
        // before the next tick schedule only one task.
        if (!pendingDelayReset.add(key)) {
            return;
        }
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The key is cleared before the checks, so the early returns below still allow a later
            // reset.
            pendingDelayReset.remove(key);
            if (block.getType() != Material.SPAWNER) {
                return;
            }
            if (!(block.getState() instanceof CreatureSpawner cs)) {
                return;
            }
            int min = cs.getMinSpawnDelay();
            int max = cs.getMaxSpawnDelay();
            // The random delay includes max. When max is not above min, it falls back to min or
            // 200 ticks, whichever is larger.
            int delay = max > min
                    ? ThreadLocalRandom.current().nextInt(min, max + 1)
                    : Math.max(min, 200);
            cs.setDelay(delay);
            cs.update(true, false);
        });
    }

    // ------------------------------------------------------------------
    // ticking
    // ------------------------------------------------------------------

    /** Runs every second for every spawner; production is limited to spawners near a player. */
    private void tick() {
        if (spawners.isEmpty()) {
            return;
        }
        FileConfiguration config = plugin.getConfigManager().getConfig();
        // Config is read every tick, so changes after a reload apply without a restart.
        double activation = config.getDouble("activation-distance", 25.0D);
        // Squared distance avoids a square root per player.
        double activationSq = activation * activation;
        HologramManager holograms = plugin.getHologramManager();
        boolean hologramsEnabled = holograms.isEnabled();

        Map<String, World> worlds = new HashMap<>();
        List<SmartSpawner> broken = null;

        for (SmartSpawner spawner : spawners.values()) {
            SpawnerType type = getType(spawner);
            if (type == null) {
                continue; // unknown type: stored, but inert
            }
            SpawnerKey key = spawner.getKey();
            // Each world name is looked up once per tick. A missing world yields null, which
            // computeIfAbsent does not store, so it is looked up again for each spawner.
            World world = worlds.computeIfAbsent(key.world(), Bukkit::getWorld);
            boolean loaded = key.isChunkLoaded(world);

            if (hologramsEnabled && loaded) {
                holograms.refresh(spawner);
            }

            if (spawner.tickTimer() > 0) {
                continue;
            }
            // reset the timer regardless, so it does not sit at 0 while far from players
            spawner.setSecondsUntilDrop(type.getTimeSeconds());

            if (world == null) {
                continue; // world unloaded
            }
            // The block is only checked in loaded chunks, so a spawner in an unloaded chunk is
            // never treated as broken.
            if (loaded) {
                Block block = world.getBlockAt(key.x(), key.y(), key.z());
                if (!isSpawnerBlock(block, type)) {
                    if (broken == null) {
                        broken = new ArrayList<>();
                    }
                    broken.add(spawner);
                    continue;
                }
            }
            // An activation distance of zero or less turns the player check off, and spawners then
            // produce even in unloaded chunks. Otherwise the chunk must be loaded and a
            // non-spectator must be in range.
            if (activation > 0D && (!loaded || !hasPlayerNearby(world, key, activationSq))) {
                continue;
            }
            produce(spawner, type);
        }

        if (broken != null) {
            // Removal happens after the loop because removing from the map while iterating its
            // values would throw ConcurrentModificationException.
            for (SmartSpawner spawner : broken) {
                plugin.getLogger().info("Removed spawner at " + spawner.getKey() + " because its block is gone.");
                removeSpawner(spawner);
            }
        }
    }

    private boolean hasPlayerNearby(World world, SpawnerKey key, double rangeSq) {
        // Distance is measured from the block centre.
        double cx = key.x() + 0.5D;
        double cy = key.y() + 0.5D;
        double cz = key.z() + 0.5D;
        for (Player player : world.getPlayers()) {
            if (player.getGameMode() == GameMode.SPECTATOR) {
                continue;
            }
            Location loc = player.getLocation();
            double dx = loc.getX() - cx;
            double dy = loc.getY() - cy;
            double dz = loc.getZ() - cz;
            if (dx * dx + dy * dy + dz * dz <= rangeSq) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------
    // drops, capacity and xp
    // ------------------------------------------------------------------

    private void produce(SmartSpawner spawner, SpawnerType type) {
        long amount = spawner.getAmount();

        long maxXp = getMaxXp(spawner);
        // Xp already at or above the cap, for example after the cap was lowered, is left unchanged
        // and not cut down.
        if (spawner.getStoredXp() < maxXp && type.getXpAmount() > 0) {
            spawner.setStoredXp(Math.min(maxXp, spawner.getStoredXp() + type.getXpAmount() * amount));
        }

        // Example: amount 3 and one page per spawner give 3 x 45 = 135 slots, which is 135 x 64 =
        // 8640 units.
        long capacityUnits = getCapacitySlots(spawner) * UNITS_PER_SLOT;
        long usedUnits = getUsedUnits(spawner);

        for (DropItem drop : type.getDrops().values()) {
            // Drops are filled in drop-table order; once storage is full, later drops in the table
            // get nothing this round.
            if (usedUnits >= capacityUnits) {
                break;
            }
            long produced = drop.roll(amount);
            if (produced <= 0L) {
                continue;
            }
            long weight = weight(drop.getMaterial());
            // Integer division floors, so only whole items that fit are added. With 10 units left
            // and weight 4, two items are added and 2 units stay free.
            long added = Math.min(produced, (capacityUnits - usedUnits) / weight);
            if (added <= 0L) {
                continue;
            }
            spawner.addItem(drop.getMaterial(), added);
            usedUnits += added * weight;
        }
    }

    /**
     * The weight of one unit of this item, in units where 64 units make one slot. A full default
     * stack is exactly one slot; an item with a smaller stack size weighs proportionally more, so
     * capacity is limited in slots and not in raw item count.
     */
    private static long weight(Material material) {
        long max = Math.max(1, material.getMaxStackSize());
        // Rounds up, so an item weighs at least its share of a slot. A 64-stack item weighs 1, a
        // 16-stack item weighs 4 (16 of them fill 64 units), and an unstackable item weighs 64,
        // one full slot.
        return (UNITS_PER_SLOT + max - 1L) / max;
    }

    /**
     * The cap is one set of chest pages per spawner: {@code pages-per-spawner} x the spawner's
     * amount, at most {@code max-pages}, and never below one page. Stacking a spawner therefore
     * stacks its storage with it.
     */
    public long getCapacitySlots(SmartSpawner spawner) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        int perSpawner = Math.max(1, config.getInt("storage.pages-per-spawner", 1));
        long pages = (long) spawner.getAmount() * perSpawner;
        // A max-pages of zero or less means the page count is not capped.
        int maxPages = config.getInt("storage.max-pages", 0);
        if (maxPages > 0) {
            pages = Math.min(pages, maxPages);
        }
        // Example: amount 2, two pages per spawner and max-pages 3 give 4 pages, capped to 3,
        // which is 135 slots. A result of 0 pages still yields one page.
        return Math.max(1L, pages) * PAGE_SLOTS;
    }

    /** The xp cap is a fixed amount per spawner, multiplied by the stack size (default 30 000). */
    public long getMaxXp(SmartSpawner spawner) {
        long perSpawner = Math.max(0L,
                plugin.getConfigManager().getConfig().getLong("storage.max-xp-per-spawner", 30000L));
        // Example: amount 5 with the default gives 150 000. A negative setting counts as 0.
        return spawner.getAmount() * perSpawner;
    }

    private long getUsedUnits(SmartSpawner spawner) {
        long used = 0L;
        for (Map.Entry<Material, Long> e : spawner.getStoredItems().entrySet()) {
            used += e.getValue() * weight(e.getKey());
        }
        return used;
    }

    /** Capacity used, as a percentage. */
    public double getFillPercentage(SmartSpawner spawner) {
        double capacity = getCapacitySlots(spawner) * (double) UNITS_PER_SLOT;
        // Capped at 100 because storage can hold more than the current capacity, for example after
        // limits were lowered. Capacity is at least 45 x 64 units, so there is no division by
        // zero.
        return Math.min(100D, getUsedUnits(spawner) * 100D / capacity);
    }

    /** Pages the stored items would occupy: slots counted by their real stack size, 45 per page. */
    public int getPageCount(SmartSpawner spawner) {
        long slots = 0L;
        for (Map.Entry<Material, Long> e : spawner.getStoredItems().entrySet()) {
            long max = Math.max(1, e.getKey().getMaxStackSize());
            slots += (e.getValue() + max - 1L) / max;
        }
        // Counts real stacks, not weights. For example, 100 items of a 16-stack type take 7 slots.
        // The result is at least one page and capped at Integer.MAX_VALUE.
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, (slots + PAGE_SLOTS - 1L) / PAGE_SLOTS));
    }

    /**
     * Stored materials in display order: materials still present in the spawner's drop table come
     * first (in their configured order), followed by anything stored that is no longer yielded.
     */
    public List<Material> getOrderedMaterials(SmartSpawner spawner, SpawnerType type) {
        Map<Material, Long> stored = spawner.getStoredItems();
        List<Material> ordered = new ArrayList<>(stored.size());
        if (type != null) {
            for (Material mat : type.getDrops().keySet()) {
                if (stored.containsKey(mat)) {
                    ordered.add(mat);
                }
            }
        }
        for (Material mat : stored.keySet()) {
            if (!ordered.contains(mat)) {
                ordered.add(mat);
            }
        }
        return ordered;
    }

    /** A snapshot of stored items in display order for the given page, at most {@link #PAGE_SLOTS}. */
    public List<ItemStack> getPage(SmartSpawner spawner, SpawnerType type, int page) {
        List<ItemStack> result = new ArrayList<>(PAGE_SLOTS);
        // Skip is counted in slots: page 1 skips the first 45 stacks in display order.
        long skip = (long) Math.max(0, page) * PAGE_SLOTS;

        for (Material mat : getOrderedMaterials(spawner, type)) {
            long quantity = spawner.getItem(mat);
            int max = Math.max(1, mat.getMaxStackSize());
            long stacks = (quantity + max - 1L) / max;
            if (skip >= stacks) { // material entirely before this page
                skip -= stacks;
                continue;
            }
            // Skipped slots of a material are always full stacks, because only its last stack can
            // be partial, so this leaves the rest of the material.
            long remaining = quantity - skip * max;
            skip = 0L;
            while (remaining > 0L && result.size() < PAGE_SLOTS) {
                int n = (int) Math.min(max, remaining);
                result.add(new ItemStack(mat, n));
                remaining -= n;
            }
            // Stops once the page holds 45 stacks, even partway through a material.
            if (result.size() >= PAGE_SLOTS) {
                break;
            }
        }
        return result;
    }

    public double getSellValue(SmartSpawner spawner, SpawnerType type) {
        double value = 0D;
        for (Map.Entry<Material, Long> e : spawner.getStoredItems().entrySet()) {
            DropItem drop = type.getDrops().get(e.getKey());
            // Only materials still in the type's drop table with a positive price have value.
            // Leftover materials from older tables are worth nothing.
            if (drop != null && drop.getPrice() > 0D) {
                value += drop.getPrice() * e.getValue();
            }
        }
        return value;
    }

    /** Sells every sellable stored item and pays the player; only removes items when the deposit
     * succeeds. */
    public SellOutcome sell(Player player, SmartSpawner spawner, SpawnerType type) {
        // Quantities are recorded before the deposit and removed only after it succeeds, so a
        // failed payment leaves storage unchanged.
        Map<Material, Long> toSell = new EnumMap<>(Material.class);
        double value = 0D;
        long count = 0L;
        for (Map.Entry<Material, Long> e : spawner.getStoredItems().entrySet()) {
            DropItem drop = type.getDrops().get(e.getKey());
            if (drop == null || drop.getPrice() <= 0D) {
                continue;
            }
            toSell.put(e.getKey(), e.getValue());
            value += drop.getPrice() * e.getValue();
            count += e.getValue();
        }
        // An empty sale is reported before the economy is checked.
        if (count == 0L) {
            return new SellOutcome(SellResult.NOTHING_TO_SELL, 0D, 0L);
        }
        if (!plugin.getEconomyManager().hasEconomy()) {
            return new SellOutcome(SellResult.NO_ECONOMY, 0D, 0L);
        }
        if (!plugin.getEconomyManager().addMoney(player, value)) {
            return new SellOutcome(SellResult.FAILED, 0D, 0L);
        }
        // Removes exactly the counted amounts of the priced materials. Unpriced items stay stored.
        toSell.forEach(spawner::takeItem);
        onStorageChanged(spawner);
        return new SellOutcome(SellResult.SOLD, value, count);
    }

    /** Gives all stored xp to the player and returns the amount. */
    public long collectXp(Player player, SmartSpawner spawner) {
        long xp = spawner.getStoredXp();
        if (xp <= 0L) {
            return 0L;
        }
        // giveExp takes an int, so hand out large amounts in chunks
        long remaining = xp;
        while (remaining > 0L) {
            int part = (int) Math.min(Integer.MAX_VALUE, remaining);
            player.giveExp(part);
            remaining -= part;
        }
        // Stored xp is cleared only after all of it has been given.
        spawner.setStoredXp(0L);
        onStorageChanged(spawner);
        return xp;
    }

    /** Call after any change to a spawner's storage or xp so the hologram is updated. */
    public void onStorageChanged(SmartSpawner spawner) {
        plugin.getHologramManager().refresh(spawner);
    }
}
