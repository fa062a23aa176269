/*
 * Bukkit listener for SmartSpawners blocks, working through the spawner, item, config and GUI
 * managers. Placing a spawner item creates a record or, with a merge radius, grows a nearby stack,
 * and right-clicking a spawner either stacks the held spawner item onto it or opens its menu.
 * Breaks and explosions each run in two stages on the same event: a HIGH stage that can cancel or
 * protect, and a MONITOR stage that acts once nobody cancelled. Creative breaks need a second hit
 * on the same spawner within five seconds, tracked per player.
 */
package net.syvotro.smartSpawners.listeners;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.syvotro.smartSpawners.SmartSpawners;
import net.syvotro.smartSpawners.managers.ConfigManager;
import net.syvotro.smartSpawners.managers.SpawnerItemFactory;
import net.syvotro.smartSpawners.managers.SpawnerManager;
import net.syvotro.smartSpawners.models.SmartSpawner;
import net.syvotro.smartSpawners.models.SpawnerKey;
import net.syvotro.smartSpawners.models.SpawnerType;
import net.syvotro.smartSpawners.utils.NumberUtil;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Handles placing, interacting with, breaking and exploding SmartSpawners
 * blocks.
 */
public class SpawnerListener implements Listener {

    /** Window in which a creative break must be confirmed a second time. */
    private static final long CREATIVE_CONFIRM_MILLIS = 5_000L;

    private final SmartSpawners plugin;

    /** Player UUID to the pending creative-break confirmation. */
    private final Map<UUID, BreakConfirm> creativeConfirms = new HashMap<>();

    /**
     * One pending creative break: the spawner hit first and the epoch millisecond after which a
     * second hit no longer confirms it.
     */
    private record BreakConfirm(SpawnerKey key, long expiresAt) {
    }

    public SpawnerListener(SmartSpawners plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    // -------------------------------------------------------------------- placing

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // read returns null for any item that is not a spawner item, and such placements are left
        // to vanilla.
        SpawnerItemFactory.SpawnerItem data = plugin.getItemFactory().read(event.getItemInHand());
        if (data == null) {
            return;
        }

        Player player = event.getPlayer();
        ConfigManager cfg = plugin.getConfigManager();
        SpawnerType type = cfg.getSpawnerType(data.typeId());
        // An item whose type id is not in the config cannot be placed at all.
        if (type == null) {
            event.setCancelled(true);
            cfg.send(player, "unknown-type");
            return;
        }

        // Placing an equal spawner next to an existing stack extends that stack
        // (enabled by the merge-radius setting, off by default).
        int radius = cfg.getConfig().getInt("merge-radius", 0);
        // A radius of 0 or below skips the merge search. A found target cancels the placement, so
        // no block is set and the item goes into the existing stack instead.
        if (radius > 0) {
            SmartSpawner target = findMergeTarget(player, event.getBlockPlaced(), type, radius);
            if (target != null) {
                event.setCancelled(true);
                addToStack(player, target, type, data, event.getHand());
                return;
            }
        }

        // A new record takes the item's amount, the placer as owner, and the XP and items stored
        // in the item.
        SmartSpawner spawner = plugin.getSpawnerManager().createSpawner(
                event.getBlockPlaced(), type, data.amount(), player.getUniqueId(),
                data.xp(), data.items());
        plugin.getHologramManager().refresh(spawner);
    }

    /** Finds the closest mergeable spawner stack within radius, or null. */
    private SmartSpawner findMergeTarget(Player player, Block placed, SpawnerType type, int radius) {
        // Candidates must be in the same world, have exactly the same type id, not be full and be
        // manageable by the placer. Distances are compared squared: radius 3 gives a limit of 9,
        // and a spawner 2 blocks east and 1 up scores 4 + 1 = 5, so it qualifies. Each closer hit
        // lowers the limit, and on equal distance the later one in iteration wins.
        int max = plugin.getConfigManager().getMaxStack();
        String world = placed.getWorld().getName();
        double best = (double) radius * radius;
        SmartSpawner closest = null;
        for (SmartSpawner s : plugin.getSpawnerManager().getSpawners()) {
            SpawnerKey key = s.getKey();
            if (!key.world().equals(world) || !s.getTypeId().equals(type.getId())
                    || s.getAmount() >= max || !canManage(player, s)) {
                continue;
            }
            double dx = key.x() - placed.getX();
            double dy = key.y() - placed.getY();
            double dz = key.z() - placed.getZ();
            double dist = dx * dx + dy * dy + dz * dz;
            if (dist <= best) {
                best = dist;
                closest = s;
            }
        }
        return closest;
    }

    /** Consumes one held item and adds its spawners to the target stack. */
    private void addToStack(Player player, SmartSpawner target, SpawnerType type,
                            SpawnerItemFactory.SpawnerItem data, EquipmentSlot hand) {
        ConfigManager cfg = plugin.getConfigManager();
        int max = cfg.getMaxStack();
        // A full stack rejects the whole item and consumes nothing.
        if (target.getAmount() >= max) {
            cfg.send(player, "stack-limit", "%max%", NumberUtil.grouped(max));
            cfg.playSound(player, "limit-reached");
            return;
        }

        // Only the free room is filled: with max 10, a stack of 8 and an item of 5, added is 2 and
        // remaining is 3.
        int added = Math.min(max - target.getAmount(), data.amount());
        int remaining = data.amount() - added;
        target.setAmount(target.getAmount() + added);

        // One held item is used up even when only part of its amount fit, because the rest comes
        // back as a new item below.
        consumeOne(player, hand);

        // On overflow the item's XP and items travel with the returned item and are not merged.
        // Only a fully absorbed item moves its storage into the target.
        if (remaining > 0) {
            // Overflow returns as a new item that keeps the item's storage.
            giveOrDrop(player, plugin.getItemFactory().create(type, remaining, data.xp(), data.items()));
            cfg.send(player, "stack-limit-partial", "%added%", NumberUtil.grouped(added),
                    "%max%", NumberUtil.grouped(max));
        } else if (data.hasStorage()) {
            target.setStoredXp(target.getStoredXp() + data.xp());
            data.items().forEach(target::addItem);
        }

        plugin.getSpawnerManager().saveNow(target);
        plugin.getSpawnerManager().onStorageChanged(target);
        cfg.actionBar(player, "add-spawner-actionbar",
                "%total%", NumberUtil.grouped(target.getAmount()),
                "%added%", NumberUtil.grouped(added));
        cfg.playSound(player, "stack");
    }

    /** Removes exactly one item from the used hand. */
    private void consumeOne(Player player, EquipmentSlot hand) {
        if (player.getGameMode() == GameMode.CREATIVE) {
            return; // creative placements do not consume the item
        }
        ItemStack item = player.getInventory().getItem(hand);
        if (item == null || item.getType().isAir()) {
            return;
        }
        item.setAmount(item.getAmount() - 1);
        // At zero the slot is set to null, so it ends up empty rather than holding a zero-size
        // stack.
        player.getInventory().setItem(hand, item.getAmount() > 0 ? item : null);
    }

    private void giveOrDrop(Player player, ItemStack item) {
        // addItem returns whatever did not fit, keyed by argument index, and each leftover is
        // dropped at the player's feet.
        for (ItemStack left : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    // -------------------------------------------------------------- interaction

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        // Only main-hand right-clicks on a block count. The off-hand copy of the same click is
        // ignored, so one click is handled once.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        // A protection plugin denying the interaction owns the click.
        if (event.useInteractedBlock() == Event.Result.DENY) {
            return;
        }
        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }
        // Clicks on blocks that are neither tracked spawners nor vanilla spawner blocks are left
        // alone.
        SmartSpawner spawner = resolve(block);
        if (spawner == null) {
            return;
        }

        // From here the click belongs to the plugin. Cancelling stops vanilla use of the held item
        // on the spawner, even when a check below refuses.
        event.setCancelled(true);
        Player player = event.getPlayer();
        ConfigManager cfg = plugin.getConfigManager();
        SpawnerType type = plugin.getSpawnerManager().getType(spawner);
        if (type == null) {
            cfg.send(player, "unknown-type");
            return;
        }
        if (!canManage(player, spawner)) {
            cfg.send(player, "not-owner");
            cfg.playSound(player, "error");
            return;
        }

        // Right-clicking with a matching spawner item adds it to the stack.
        SpawnerItemFactory.SpawnerItem held = plugin.getItemFactory().read(event.getItem());
        if (held != null) {
            // Type ids are compared ignoring case here, while the merge search compares them
            // exactly.
            if (!held.typeId().equalsIgnoreCase(spawner.getTypeId())) {
                cfg.send(player, "wrong-type");
                cfg.playSound(player, "error");
                return;
            }
            addToStack(player, spawner, type, held, EquipmentSlot.HAND);
            return;
        }

        plugin.getGuiManager().openMain(player, spawner);
    }

    /** Resolves the SmartSpawner behind a clicked/broken block, converting fresh naturals. */
    private SmartSpawner resolve(Block block) {
        SpawnerManager manager = plugin.getSpawnerManager();
        // A record whose block no longer matches its type is stale and gets removed. The block
        // then goes to convertNatural if it is still a vanilla spawner, and any other block yields
        // null.
        SmartSpawner spawner = manager.getSpawner(block);
        if (spawner != null) {
            if (manager.isSpawnerBlock(block, manager.getType(spawner))) {
                return spawner;
            }
            manager.removeSpawner(spawner);
        }
        return block.getType() == Material.SPAWNER ? manager.convertNatural(block) : null;
    }

    /**
     * True when ownership is disabled in config, the spawner has no owner,
     * the player owns it, or the player is an admin.
     */
    private boolean canManage(Player player, SmartSpawner spawner) {
        // ownership-enabled defaults to false, so by default anyone may manage any spawner.
        if (!plugin.getConfigManager().getConfig().getBoolean("ownership-enabled", false)) {
            return true;
        }
        if (!spawner.hasOwner() || spawner.getOwner().equals(player.getUniqueId())) {
            return true;
        }
        return player.hasPermission("smartspawners.admin");
    }

    // ----------------------------------------------------------------- breaking

    /**
     * Check stage: decides whether the break is allowed and suppresses the
     * vanilla drops.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreakCheck(BlockBreakEvent event) {
        Block block = event.getBlock();
        // resolve may remove a stale record or convert a natural spawner here, which lets the
        // MONITOR stage find the record with a plain lookup.
        SmartSpawner spawner = resolve(block);
        if (spawner == null) {
            return;
        }
        Player player = event.getPlayer();
        ConfigManager cfg = plugin.getConfigManager();
        if (plugin.getSpawnerManager().getType(spawner) == null) {
            event.setCancelled(true);
            cfg.send(player, "unknown-type");
            return;
        }
        if (!canManage(player, spawner)) {
            event.setCancelled(true);
            cfg.send(player, "not-owner");
            cfg.playSound(player, "error");
            return;
        }

        // Creative breaks skip the silk-touch rule and need a confirming second break instead.
        // Survival breaks need silk touch on the main-hand item unless needsSilkTouch returns
        // false.
        if (player.getGameMode() == GameMode.CREATIVE) {
            if (!confirmCreativeBreak(player, spawner)) {
                event.setCancelled(true);
                cfg.send(player, "creative-confirm");
                return;
            }
        } else if (needsSilkTouch(player)
                && !player.getInventory().getItemInMainHand().containsEnchantment(Enchantment.SILK_TOUCH)) {
            event.setCancelled(true);
            cfg.send(player, "no-silk");
            cfg.playSound(player, "silktouch-needed");
            return;
        }

        // The whole stack is handled by the plugin; swallow the vanilla drops.
        event.setDropItems(false);
        event.setExpToDrop(0);
    }

    /**
     * Effect stage. Runs at MONITOR, after every other listener had the
     * chance to cancel the break.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        SpawnerManager manager = plugin.getSpawnerManager();
        // With ignoreCancelled this runs only when no listener, including the check stage above,
        // cancelled the break, so the checks are not repeated here.
        SmartSpawner spawner = manager.getSpawner(block);
        if (spawner == null) {
            return;
        }
        SpawnerType type = manager.getType(spawner);
        if (type == null) {
            return;
        }

        Player player = event.getPlayer();
        // The drop is built before removeSpawner so that it still carries the stack's amount, XP
        // and items.
        ItemStack drop = plugin.getItemFactory().create(type, spawner.getAmount(),
                spawner.getStoredXp(), spawner.getStoredItems());
        manager.removeSpawner(spawner);
        this.creativeConfirms.remove(player.getUniqueId());

        // drop-to-inventory defaults to true. Creative players always receive the item, with a
        // drop as fallback when the inventory is full, while survival players with the option off
        // get it dropped at the block centre.
        if (player.getGameMode() != GameMode.CREATIVE
                && !plugin.getConfigManager().getConfig().getBoolean("drop-to-inventory", true)) {
            Location center = block.getLocation().add(0.5, 0.5, 0.5);
            block.getWorld().dropItemNaturally(center, drop);
        } else {
            giveOrDrop(player, drop);
        }
    }

    private boolean needsSilkTouch(Player player) {
        ConfigManager cfg = plugin.getConfigManager();
        // Turning silktouch-needed off disables the rule. With use-silktouch-permissions off
        // everyone needs silk touch; otherwise the smartspawners.nosilk permission exempts the
        // player.
        if (!cfg.getConfig().getBoolean("silktouch-needed", true)) {
            return false;
        }
        return !cfg.getConfig().getBoolean("use-silktouch-permissions", true)
                || !player.hasPermission("smartspawners.nosilk");
    }

    /** Returns true once the player confirmed a break of this spawner a second time. */
    private boolean confirmCreativeBreak(Player player, SmartSpawner spawner) {
        // The first break of a spawner stores its key with a deadline 5,000 ms ahead and returns
        // false, and a break of the same key before that deadline returns true. Hitting another
        // spawner, or waiting past the deadline, replaces the entry. Example: a hit at t=0 stores
        // 5000, a second hit at t=3000 confirms, and one at t=6000 re-arms to 11000.
        if (!plugin.getConfigManager().getConfig().getBoolean("creative-break-confirm", true)) {
            return true;
        }
        long now = System.currentTimeMillis();
        BreakConfirm pending = this.creativeConfirms.get(player.getUniqueId());
        if (pending != null && pending.key().equals(spawner.getKey()) && pending.expiresAt() > now) {
            return true;
        }
        this.creativeConfirms.put(player.getUniqueId(),
                new BreakConfirm(spawner.getKey(), now + CREATIVE_CONFIRM_MILLIS));
        return false;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Pending confirmations of players who leave are dropped, so the map does not keep them.
        this.creativeConfirms.remove(event.getPlayer().getUniqueId());
    }

    // ----------------------------------------------------------------- explosions

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // The HIGH stage removes protected blocks from the explosion's list so they stay standing.
        // The MONITOR stage then sees only the blocks that will really be destroyed.
        protectFromExplosion(event.blockList());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        protectFromExplosion(event.blockList());
    }

    /** Final cleanup after the HIGH guard stages. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityExplodeFinal(EntityExplodeEvent event) {
        removeExploded(event.blockList());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockExplodeFinal(BlockExplodeEvent event) {
        removeExploded(event.blockList());
    }

    private void protectFromExplosion(List<Block> blocks) {
        ConfigManager cfg = plugin.getConfigManager();
        // can-spawner-blow-up defaults to false, and when it is true nothing is protected. With
        // natural conversion on, untracked vanilla spawner blocks are spared too, along with every
        // tracked one.
        if (cfg.getConfig().getBoolean("can-spawner-blow-up", false)) {
            return;
        }
        boolean convertNatural = cfg.isNaturalConversionEnabled();
        SpawnerManager manager = plugin.getSpawnerManager();
        blocks.removeIf(b -> (convertNatural && b.getType() == Material.SPAWNER)
                || manager.getSpawner(b) != null);
    }

    /** Removes the records of spawners destroyed by the explosion. */
    private void removeExploded(List<Block> blocks) {
        SpawnerManager manager = plugin.getSpawnerManager();
        // A tracked spawner still in the list is being destroyed, so only its record is removed
        // here, and this listener creates no item for it.
        for (Block block : blocks) {
            SmartSpawner spawner = manager.getSpawner(block);
            if (spawner != null) {
                manager.removeSpawner(spawner);
            }
        }
    }
}
