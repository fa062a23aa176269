// Stand-in server: an online player and the host side of its acts (place, click, break, menus).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.*;

public final class StandInPlayer extends StandInEntity.Mob implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final Set<String> granted = new HashSet<>();
    private final Inv.Player inventory = new Inv.Player(this);
    private final Inv.View crafting = new Inv.View(this, new Inv(this, 5, "Crafting"));
    private final List<String> messages = new ArrayList<>(), actionBars = new ArrayList<>();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            (position == ChatMessageType.ACTION_BAR ? actionBars : messages).add(BaseComponent.toLegacyText(components));
        }
    };
    private Inv.View view;
    private GameMode mode = GameMode.SURVIVAL;
    private int exp;

    StandInPlayer(StandInServer server, String name, StandInWorld world) {
        super(world, new Location(world, 0.5, 64, 0.5), EntityType.PLAYER);
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void grant(String permission) { granted.add(permission.toLowerCase()); }
    public List<String> messages() { return messages; }
    public List<String> actionBars() { return actionBars; }

    private <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    public boolean placeHeld(Block target) {
        ItemStack item = inventory.getItemInMainHand();
        if (!item.getType().isBlock() || !item.getType().isItem()) {
            return false;
        }
        BlockState replaced = target.getState();
        target.setType(item.getType());
        BlockPlaceEvent e = call(new BlockPlaceEvent(target, replaced, target.getWorld().getBlockAt(target.getX(), target.getY() - 1, target.getZ()), item, this, true,
                EquipmentSlot.HAND));
        if (e.isCancelled()) {
            replaced.update(true, false);
        } else if (mode != GameMode.CREATIVE) {
            item.setAmount(item.getAmount() - 1);
            inventory.setItemInMainHand(item.getAmount() > 0 ? item : null);
        }
        return !e.isCancelled();
    }

    public PlayerInteractEvent rightClick(Block b) {
        ItemStack item = inventory.getItemInMainHand();
        return call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, item.getType().isAir() ? null : item, b, BlockFace.UP,
                EquipmentSlot.HAND));
    }

    public boolean breakBlock(Block b) {
        BlockBreakEvent e = call(new BlockBreakEvent(b, this));
        if (e.isCancelled()) {
            return false;
        }
        Material type = b.getType();
        b.setType(Material.AIR);
        if (e.isDropItems() && type.isItem()) {
            world.dropItemNaturally(b.getLocation(), new ItemStack(type));
        }
        return true;
    }

    public InventoryClickEvent click(int rawSlot, ClickType click) {
        Inv.View v = view != null ? view : crafting;
        InventoryType.SlotType slotType = rawSlot < 0 ? InventoryType.SlotType.OUTSIDE : InventoryType.SlotType.CONTAINER;
        return call(new InventoryClickEvent(v, slotType, rawSlot, click));
    }

    // drags one stone into each of the given raw slots
    public InventoryDragEvent drag(int... rawSlots) {
        Map<Integer, ItemStack> slots = new HashMap<>();
        for (int s : rawSlots) {
            slots.put(s, new ItemStack(Material.STONE));
        }
        return call(new InventoryDragEvent(getOpenInventory(), null, new ItemStack(Material.STONE, rawSlots.length), false, slots));
    }

    /**
     * No InventoryOpenEvent is fired, so no listener can cancel the opening; a Bukkit server fires
     * it and returns null when it is cancelled.
     */
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        view = new Inv.View(this, (Inv) inv);
        return view;
    }

    public void closeInventory() {
        Inv.View v = view;
        view = null;
        if (v != null) {
            call(new InventoryCloseEvent(v));
        }
    }

    public InventoryView getOpenInventory() { return view != null ? view : crafting; }
    public PlayerInventory getInventory() { return inventory; }
    @Override
    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public GameMode getGameMode() { return mode; }
    /**
     * No PlayerGameModeChangeEvent is fired here, while Bukkit fires one and lets listeners cancel
     * the change.
     */
    public void setGameMode(GameMode mode) { this.mode = mode; }
    public boolean isOp() { return server.ops.contains(id); }
    public void setOp(boolean op) {
        if (op) server.ops.add(id); else server.ops.remove(id);
    }
    public boolean hasPermission(String permission) { return server.hasPermission(this, granted, permission); }
    public void sendMessage(String message) { messages.add(message); }
    /**
     * Only the total grows here; Bukkit's giveExp also raises the level and the progress toward
     * the next one.
     */
    public void giveExp(int amount) { exp += amount; }
    public int getTotalExperience() { return exp; }
    public void playSound(Location location, Sound sound, float volume, float pitch) { }
    public Spigot spigot() { return spigot; }
}
