/*
 * Builds and runs the three chest menus for a spawner: main, storage and sell-confirm. reload
 * parses one layout per menu from its config file. open creates an inventory owned by a
 * SpawnerGUIHolder, draws it with render, and records it in openMenus under the player's UUID. A
 * task re-renders tracked menus once a second. The click listeners cancel every interaction with
 * these menus and send it either to loot handling or to a button action, which may reopen, redraw
 * or close the menu. Each lookup in openMenus also checks that the player's top inventory is that
 * holder's inventory, because entries can outlive the view they describe.
 */
package net.syvotro.smartSpawners.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.syvotro.smartSpawners.SmartSpawners;
import net.syvotro.smartSpawners.gui.GuiAction;
import net.syvotro.smartSpawners.gui.GuiItem;
import net.syvotro.smartSpawners.gui.SpawnerGUIHolder;
import net.syvotro.smartSpawners.models.SmartSpawner;
import net.syvotro.smartSpawners.models.SpawnerType;
import net.syvotro.smartSpawners.utils.ColorUtil;
import net.syvotro.smartSpawners.utils.ItemBuilder;
import net.syvotro.smartSpawners.utils.NumberUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Registers itself as an event listener in its constructor, so a single instance handles clicks,
 * drags, closes and quits for every spawner menu.
 */
public class GuiManager implements Listener {

    /** A layout is the raw configuration of a single menu screen. */
    private record Layout(String title, int size, List<GuiItem> items) {
    }

    private final SmartSpawners plugin;
    /**
     * At most one tracked menu per player. Entries are removed on close, on quit, or when the
     * refresh task finds the player is no longer viewing that exact inventory.
     */
    private final Map<UUID, SpawnerGUIHolder> openMenus = new HashMap<>();

    /**
     * Replaced only by reload; render looks the layout up again on every draw instead of keeping
     * its own copy.
     */
    private Layout mainLayout;
    private Layout storageLayout;
    private Layout confirmLayout;
    /**
     * When set, opening the main menu goes straight to storage, and "main menu" buttons close the
     * inventory instead.
     */
    private boolean skipMainGui;

    /**
     * Events are registered first, then layouts are loaded, then the refresh task is scheduled
     * with a 20-tick delay and a 20-tick period, which is about once a second at the normal 20
     * ticks per second.
     */
    public GuiManager(SmartSpawners plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        reload();
        Bukkit.getScheduler().runTaskTimer(plugin, this::refreshOpenMenus, 20L, 20L);
    }

    /**
     * Closes every tracked menu before the layouts change, because render re-reads the current
     * layout and would otherwise redraw an open menu from the new configuration.
     */
    public void reload() {
        closeAll();
        ItemBuilder.clearCache();
        ConfigManager cfg = plugin.getConfigManager();
        mainLayout = parseLayout(cfg.getMainGuiConfig(), "main_gui.yml", false);
        storageLayout = parseLayout(cfg.getStorageGuiConfig(), "storage.yml", true);
        confirmLayout = parseLayout(cfg.getConfirmGuiConfig(), "confirm.yml", false);
        skipMainGui = cfg.getMainGuiConfig().getBoolean("skip-main-gui", false);
    }

    /**
     * Storage menus are always 54 slots. Other menus read "size" (default 27), round it down to a
     * multiple of 9 and clamp it to 9..54. For example, 30 becomes 27, 5 becomes 0 and then 9, 63
     * becomes 63 and then 54, and -10 becomes -9 and then 9.
     */
    private Layout parseLayout(FileConfiguration file, String fileName, boolean storageMenu) {
        int size = storageMenu ? 54 : file.getInt("size", 27);
        size = Math.max(9, Math.min(54, (size / 9) * 9));

        String title = file.getString("title", "%title%");
        List<GuiItem> items = new ArrayList<>();

        // Entries that are not sections, or that have enabled set to false, are skipped without a
        // warning. Only an invalid slot is logged.
        ConfigurationSection section = file.getConfigurationSection("items");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                ConfigurationSection itemSection = section.getConfigurationSection(key);
                if (itemSection == null || !itemSection.getBoolean("enabled", true)) {
                    continue;
                }

                // A slot must lie inside the menu. In storage it must also be at or above
                // PAGE_SLOTS, because the slots below that hold loot. Two items on the same slot
                // are both kept, and render draws the later one last, so the later one wins.
                int slot = itemSection.getInt("slot", -1);
                if (slot < 0 || slot >= size || (storageMenu && slot < SpawnerManager.PAGE_SLOTS)) {
                    plugin.getLogger().warning(fileName + ": item '" + key + "' has an invalid slot (" + slot + ")"
                            + (storageMenu ? ", storage buttons must use slots 45-53" : "") + ".");
                    continue;
                }

                // Lore is left null when the key is not a list, so spawner-icon buttons can fall
                // back to the type's lore. An unknown material becomes STONE. Each of the four
                // action keys is parsed separately.
                items.add(new GuiItem(
                        slot,
                        plugin.getConfigManager().parseMaterial(itemSection.getString("material"), Material.STONE,
                                fileName + " items." + key),
                        itemSection.getString("texture", ""),
                        itemSection.getBoolean("spawner-icon", false),
                        itemSection.getString("name"),
                        itemSection.isList("lore") ? itemSection.getStringList("lore") : null,
                        GuiAction.parse(itemSection.getString("action")),
                        GuiAction.parse(itemSection.getString("left-click")),
                        GuiAction.parse(itemSection.getString("right-click")),
                        GuiAction.parse(itemSection.getString("shift-click"))));
            }
        }

        return new Layout(title, size, items);
    }

    // Opening --------------------------------------------------------------

    private Layout layoutFor(SpawnerGUIHolder.Menu menu) {
        return switch (menu) {
            case MAIN -> mainLayout;
            case STORAGE -> storageLayout;
            case CONFIRM -> confirmLayout;
        };
    }

    /** Opens the main menu, or the storage menu directly when {@code skip-main-gui} is on. */
    public void openMain(Player player, SmartSpawner spawner) {
        if (skipMainGui) {
            openStorage(player, spawner, 0);
            return;
        }
        open(player, spawner, SpawnerGUIHolder.Menu.MAIN, 0);
    }

    public void openStorage(Player player, SmartSpawner spawner, int page) {
        open(player, spawner, SpawnerGUIHolder.Menu.STORAGE, page);
    }

    public void openConfirm(Player player, SmartSpawner spawner) {
        open(player, spawner, SpawnerGUIHolder.Menu.CONFIRM, 0);
    }

    /**
     * Returns without opening anything when the spawner has no known type or has been removed.
     */
    private void open(Player player, SmartSpawner spawner, SpawnerGUIHolder.Menu menu, int page) {
        SpawnerType type = plugin.getSpawnerManager().getType(spawner);
        if (type == null || spawner.isRemoved()) {
            return;
        }

        Layout layout = layoutFor(menu);
        SpawnerGUIHolder holder = new SpawnerGUIHolder(spawner, menu, page);

        // Resolve the page before rendering so the title shows the right number.
        int pages = plugin.getSpawnerManager().getPageCount(spawner);
        // The requested page is capped at the last page. For example, page 5 with 3 pages becomes
        // page 2 and is shown as "3". The title is built only here, so later redraws never change
        // it.
        holder.setPage(Math.min(page, pages - 1));

        String title = ColorUtil.color(ConfigManager.replace(layout.title(),
                placeholders(spawner, type, holder.getPage(), pages)));
        // Passing the holder as the inventory owner is what lets the click, drag and close
        // listeners recognise the menu through getHolder.
        Inventory inventory = Bukkit.createInventory(holder, layout.size(), title);
        holder.setInventory(inventory);

        render(holder);
        player.openInventory(inventory);
        // Replaces any earlier entry for this player, so the newest menu is the one the listeners
        // match.
        openMenus.put(player.getUniqueId(), holder);
    }

    /** Draws (or redraws) a menu. Storage menus render loot items in the content area. */
    private void render(SpawnerGUIHolder holder) {
        SmartSpawner spawner = holder.getSpawner();
        SpawnerManager manager = plugin.getSpawnerManager();
        SpawnerType type = manager.getType(spawner);
        if (type == null) {
            return;
        }

        Inventory inv = holder.getInventory();
        int pages = manager.getPageCount(spawner);
        if (holder.getPage() >= pages) {
            holder.setPage(pages - 1);
        }

        String[] placeholders = placeholders(spawner, type, holder.getPage(), pages);

        // Both the inventory and the holder's slot maps are emptied so no loot or button from an
        // earlier draw survives.
        inv.clear();
        holder.clear();

        // Storage items
        if (holder.getMenu() == SpawnerGUIHolder.Menu.STORAGE) {
            // Loot fills slots 0 upward in page order, and each stack is remembered in the holder
            // so clicks act on what was actually shown.
            List<ItemStack> page = manager.getPage(spawner, type, holder.getPage());
            for (int i = 0; i < page.size(); i++) {
                ItemStack stack = page.get(i);
                inv.setItem(i, stack);
                holder.setLoot(i, stack);
            }
        }

        // Buttons from config
        Layout layout = layoutFor(holder.getMenu());
        for (GuiItem item : layout.items()) {
            inv.setItem(item.slot(), buildItem(item, spawner, type, placeholders));
            holder.setButton(item.slot(), item);
        }

        // Storing the spawner's version lets refreshOpenMenus skip redraws of storage and confirm
        // menus when nothing changed.
        holder.setRenderedVersion(spawner.getVersion());
    }

    private ItemStack buildItem(GuiItem item, SmartSpawner spawner, SpawnerType type, String[] placeholders) {
        String name = item.name();
        List<String> lore = item.lore();

        // Buttons flagged as the spawner icon use the spawner type's gui
        // material and texture, and its name and lore unless the button
        // sets those itself.
        ItemBuilder builder;
        // A spawner-icon button takes material and texture from the spawner type. Name and lore
        // come from the button when set, otherwise from the type.
        if (item.spawnerIcon()) {
            builder = ItemBuilder.of(type.getGuiMaterial(), type.getGuiTexture());
            if (name == null) {
                name = type.getGuiName();
            }
            if (lore == null) {
                lore = type.getGuiLore();
            }
        } else {
            builder = ItemBuilder.of(item.material(), item.texture());
        }

        if (name != null) {
            builder.name(ConfigManager.replace(name, placeholders));
        }
        if (lore != null) {
            builder.lore(buildLore(lore, spawner, type, placeholders));
        }
        return builder.hideFlags().build();
    }

    /** Expands a lore template, handling the multi-line {@code %storage-items%} token. */
    private List<String> buildLore(List<String> template, SmartSpawner spawner, SpawnerType type, String[] placeholders) {
        List<String> lore = new ArrayList<>();
        for (String line : template) {
            if (line.contains("%storage-items%")) {
                lore.addAll(storageLines(line, spawner, type));
            } else {
                lore.add(ConfigManager.replace(line, placeholders));
            }
        }
        return lore;
    }

    /**
     * Builds the lines that replace one %storage-items% template line, with the material order
     * taken from getOrderedMaterials.
     */
    private List<String> storageLines(String line, SmartSpawner spawner, SpawnerType type) {
        ConfigManager cfg = plugin.getConfigManager();
        FileConfiguration config = cfg.getConfig();
        List<Material> materials = plugin.getSpawnerManager().getOrderedMaterials(spawner, type);
        List<String> lines = new ArrayList<>();

        // An empty storage still produces exactly one line, using the storage-empty format.
        if (materials.isEmpty()) {
            lines.add(line.replace("%storage-items%", config.getString("formats.storage-empty", "&7Empty")));
            return lines;
        }

        String format = config.getString("formats.storage-item", "&#f59b42%amount% &f%item%");
        // The configured limit is raised to at least 1, so a limit of 0 or less still lists one
        // material.
        int maxLines = Math.max(1, config.getInt("formats.storage-max-lines", 8));

        // With 10 materials and a limit of 8, this writes 8 material lines. The check below then
        // adds "...and 2 more".
        for (int i = 0; i < materials.size() && i < maxLines; i++) {
            Material mat = materials.get(i);
            lines.add(line.replace("%storage-items%", ConfigManager.replace(format,
                    "%amount%", NumberUtil.compact(spawner.getItem(mat)),
                    "%item%", cfg.getItemName(mat))));
        }

        if (materials.size() > maxLines) {
            // The overflow line is the storage-more format on its own, not substituted into the
            // template line.
            lines.add(ConfigManager.replace(config.getString("formats.storage-more", "&7...and %count% more"),
                    "%count%", String.valueOf(materials.size() - maxLines)));
        }
        return lines;
    }

    /**
     * Returns a flat array of alternating token and value, as ConfigManager.replace expects.
     * %title% is the type's title with the spawner amount filled in. The page is converted to
     * 1-based, and the next-drop countdown never goes below 0.
     */
    private String[] placeholders(SmartSpawner spawner, SpawnerType type, int page, int pages) {
        SpawnerManager manager = plugin.getSpawnerManager();
        String amount = NumberUtil.grouped(spawner.getAmount());
        return new String[]{
                "%title%", ConfigManager.replace(type.getTitle(), "%amount%", amount),
                "%amount%", amount,
                "%type%", type.getDisplayName(),
                "%xp%", NumberUtil.compact(spawner.getStoredXp()),
                "%max-xp%", NumberUtil.compact(manager.getMaxXp(spawner)),
                "%items-value%", NumberUtil.compact(manager.getSellValue(spawner, type)),
                "%items%", NumberUtil.compact(spawner.getTotalItems()),
                "%fill-percentage%", NumberUtil.percent(manager.getFillPercentage(spawner)),
                "%next-drop%", String.valueOf(Math.max(0, spawner.getSecondsUntilDrop())),
                "%page%", String.valueOf(page + 1),
                "%pages%", String.valueOf(pages)
        };
    }

    // Live updates ---------------------------------------------------------

    /** Refreshes open menus once a second so countdowns and storage stay current. */
    private void refreshOpenMenus() {
        // Iterates over a copy because entries are removed during the loop, and closeInventory
        // fires a close event that removes entries too.
        for (Map.Entry<UUID, SpawnerGUIHolder> entry : new ArrayList<>(openMenus.entrySet())) {
            Player player = Bukkit.getPlayer(entry.getKey());
            SpawnerGUIHolder holder = entry.getValue();
            // Drops entries for players who are offline or whose top inventory is no longer this
            // holder's inventory.
            if (player == null || player.getOpenInventory().getTopInventory() != holder.getInventory()) {
                openMenus.remove(entry.getKey());
                continue;
            }
            SmartSpawner spawner = holder.getSpawner();
            if (spawner.isRemoved() || plugin.getSpawnerManager().getType(spawner) == null) {
                // Closing fires InventoryCloseEvent, and onInventoryClose then removes the entry.
                player.closeInventory();
                continue;
            }
            // The main menu is always re-rendered; other menus only when the spawner changed.
            if (holder.getMenu() == SpawnerGUIHolder.Menu.MAIN
                    || holder.getRenderedVersion() != spawner.getVersion()) {
                render(holder);
            }
        }
    }

    /** Closes every open menu for a spawner. */
    public void closeViewers(SmartSpawner spawner) {
        for (Map.Entry<UUID, SpawnerGUIHolder> entry : new ArrayList<>(openMenus.entrySet())) {
            if (entry.getValue().getSpawner() != spawner) {
                continue;
            }
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null && player.getOpenInventory().getTopInventory() == entry.getValue().getInventory()) {
                player.closeInventory();
            }
            openMenus.remove(entry.getKey());
        }
    }

    /**
     * The map is cleared after the loop, so entries for offline players go too.
     */
    public void closeAll() {
        for (Map.Entry<UUID, SpawnerGUIHolder> entry : new ArrayList<>(openMenus.entrySet())) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null && player.getOpenInventory().getTopInventory() == entry.getValue().getInventory()) {
                player.closeInventory();
            }
        }
        openMenus.clear();
    }

    /**
     * Returns the tracked holder only when it owns exactly the inventory passed in, so an outdated
     * entry never handles a click.
     */
    private SpawnerGUIHolder getMenu(Player player, Inventory top) {
        SpawnerGUIHolder holder = openMenus.get(player.getUniqueId());
        return holder != null && holder.getInventory() == top ? holder : null;
    }

    // Events ---------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof SpawnerGUIHolder)) {
            return;
        }
        event.setCancelled(true);

        SpawnerGUIHolder holder = getMenu(player, top);
        if (holder == null || event.getClickedInventory() != top) {
            return;
        }

        SmartSpawner spawner = holder.getSpawner();
        SpawnerType type = plugin.getSpawnerManager().getType(spawner);
        if (spawner.isRemoved() || type == null) {
            player.closeInventory();
            return;
        }

        // For the top inventory the raw slot equals the inventory slot index, so it matches the
        // loot and button slots.
        int slot = event.getRawSlot();

        // Loot slots in the storage menu.
        if (holder.getMenu() == SpawnerGUIHolder.Menu.STORAGE && slot < SpawnerManager.PAGE_SLOTS) {
            handleLootClick(player, holder, slot, event.getClick());
            return;
        }

        GuiItem button = holder.getButton(slot);
        if (button == null) {
            return;
        }
        // The button picks its action from the click type. A null result means nothing is bound,
        // and the click is ignored.
        GuiAction action = button.actionFor(event.getClick());
        if (action != null) {
            handleAction(player, holder, type, action);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        // Dragging across any spawner menu is blocked, because a drag can place items without a
        // click event.
        if (event.getView().getTopInventory().getHolder() instanceof SpawnerGUIHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        SpawnerGUIHolder holder = openMenus.get(event.getPlayer().getUniqueId());
        // Removes the entry only when the closed inventory is the tracked one, so closing some
        // other inventory cannot drop the current menu.
        if (holder != null && holder.getInventory() == event.getInventory()) {
            openMenus.remove(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        openMenus.remove(event.getPlayer().getUniqueId());
    }

    // Storage interaction --------------------------------------------------

    private void handleLootClick(Player player, SpawnerGUIHolder holder, int slot, ClickType click) {
        ItemStack shown = holder.getLoot(slot);
        if (shown == null) {
            return;
        }
        SmartSpawner spawner = holder.getSpawner();
        ConfigManager cfg = plugin.getConfigManager();
        Material mat = shown.getType();
        // Limited to what storage still holds, because storage can change after the draw. For
        // example, 64 shown with 40 stored gives 40.
        int wanted = (int) Math.min(shown.getAmount(), spawner.getItem(mat));

        // Nothing is left to take, so the menu is redrawn to show the current storage.
        if (wanted <= 0) {
            render(holder);
            return;
        }

        // Drop clicks remove the whole amount from storage and throw it in front of the player,
        // without checking inventory space.
        if (click == ClickType.DROP || click == ClickType.CONTROL_DROP) {
            spawner.takeItem(mat, wanted);
            dropForward(player, new ItemStack(mat, wanted));
        } else {
            // Only take from storage what actually fit into the player's inventory.
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(new ItemStack(mat, wanted));
            int notAdded = 0;
            for (ItemStack left : leftover.values()) {
                notAdded += left.getAmount();
            }
            int added = wanted - notAdded;
            if (added > 0) {
                spawner.takeItem(mat, added);
                cfg.playSound(player, "item-pickup");
            } else {
                cfg.send(player, "inventory-full");
                cfg.playSound(player, "inventory-full");
            }
        }

        // Runs even when nothing was taken, followed by a redraw.
        plugin.getSpawnerManager().onStorageChanged(spawner);
        render(holder);
    }

    // Button actions -------------------------------------------------------

    private void handleAction(Player player, SpawnerGUIHolder holder, SpawnerType type, GuiAction action) {
        SmartSpawner spawner = holder.getSpawner();
        SpawnerManager manager = plugin.getSpawnerManager();
        ConfigManager cfg = plugin.getConfigManager();

        // Actions not listed here do nothing.
        switch (action) {
            case OPEN_STORAGE -> {
                cfg.playSound(player, "button-click");
                openStorage(player, spawner, 0);
            }
            case MAIN_MENU -> {
                cfg.playSound(player, "button-click");
                if (skipMainGui) {
                    player.closeInventory();
                } else {
                    openMain(player, spawner);
                }
            }
            case CLOSE -> player.closeInventory();
            case PREVIOUS_PAGE -> {
                // Outside storage, or on the first page, "previous" acts like the main-menu
                // button, which closes the menu when skip-main-gui is on.
                if (holder.getMenu() == SpawnerGUIHolder.Menu.STORAGE && holder.getPage() != 0) {
                    cfg.playSound(player, "page-switch");
                    changePage(player, holder, holder.getPage() - 1);
                } else {
                    // Outside storage or on the first page, a back button returns to the main menu.
                    handleAction(player, holder, type, GuiAction.MAIN_MENU);
                }
            }
            case NEXT_PAGE -> {
                // Does nothing outside storage. On the last page it only plays the error sound.
                if (holder.getMenu() == SpawnerGUIHolder.Menu.STORAGE) {
                    int pages = manager.getPageCount(spawner);
                    if (holder.getPage() + 1 < pages) {
                        cfg.playSound(player, "page-switch");
                        changePage(player, holder, holder.getPage() + 1);
                    } else {
                        cfg.playSound(player, "error");
                    }
                }
            }
            case DROP_PAGE -> {
                if (holder.getMenu() != SpawnerGUIHolder.Menu.STORAGE) {
                    return;
                }
                boolean dropped = false;
                // Uses the loot recorded at the last draw. Each drop uses the amount takeItem
                // reports as removed, so stacks already gone from storage are skipped.
                for (int i = 0; i < SpawnerManager.PAGE_SLOTS; i++) {
                    ItemStack shown = holder.getLoot(i);
                    if (shown == null) {
                        continue;
                    }
                    long taken = spawner.takeItem(shown.getType(), shown.getAmount());
                    if (taken > 0) {
                        dropForward(player, new ItemStack(shown.getType(), (int) taken));
                        dropped = true;
                    }
                }
                // The error sound means no slot gave any items. Storage-change handling runs only
                // when something was dropped.
                cfg.playSound(player, dropped ? "button-click" : "error");
                if (dropped) {
                    manager.onStorageChanged(spawner);
                }
                render(holder);
            }
            case COLLECT_XP -> {
                long xp = manager.collectXp(player, spawner);
                if (xp > 0) {
                    cfg.actionBar(player, "xp-actionbar", "%xp%", NumberUtil.compact(xp));
                    cfg.playSound(player, "collect-xp");
                } else {
                    cfg.send(player, "no-xp");
                    cfg.playSound(player, "error");
                }
                render(holder);
            }
            // Both actions sell everything. From the confirm menu the player goes back to storage
            // page 0 whatever the outcome; elsewhere the current menu is redrawn.
            case SELL_ALL, CONFIRM_SELL -> {
                SpawnerManager.SellOutcome outcome = manager.sell(player, spawner, type);
                if (outcome.result() == SpawnerManager.SellResult.SOLD) {
                    String[] sale = salePlaceholders(outcome);
                    cfg.actionBar(player, "sell-actionbar", sale);
                    cfg.send(player, "sell-chat", sale);
                    cfg.playSound(player, "sell");
                } else {
                    reportSellFailure(player, outcome.result());
                }
                if (holder.getMenu() == SpawnerGUIHolder.Menu.CONFIRM) {
                    openStorage(player, spawner, 0);
                } else {
                    render(holder);
                }
            }
            case OPEN_SELL_CONFIRM -> {
                // The confirm menu opens only if the storage has a positive sell value.
                if (manager.getSellValue(spawner, type) <= 0) {
                    cfg.send(player, "nothing-to-sell");
                    cfg.playSound(player, "error");
                    return;
                }
                cfg.playSound(player, "button-click");
                openConfirm(player, spawner);
            }
            case CANCEL_SELL -> {
                cfg.playSound(player, "button-click");
                openStorage(player, spawner, 0);
            }
            // Attempts both a sale and an XP collection, then picks one action-bar message from
            // the combined result. For example, a sale plus 1500 XP uses sell-xp-actionbar with
            // the sale values and %xp% appended.
            case SELL_AND_COLLECT -> {
                SpawnerManager.SellOutcome outcome = manager.sell(player, spawner, type);
                boolean sold = outcome.result() == SpawnerManager.SellResult.SOLD;
                long xp = manager.collectXp(player, spawner);
                String[] sale = salePlaceholders(outcome);

                if (sold && xp > 0) {
                    String[] both = Arrays.copyOf(sale, sale.length + 2);
                    both[sale.length] = "%xp%";
                    both[sale.length + 1] = NumberUtil.compact(xp);
                    cfg.actionBar(player, "sell-xp-actionbar", both);
                } else if (sold) {
                    cfg.actionBar(player, "sell-actionbar", sale);
                } else if (xp > 0) {
                    cfg.actionBar(player, "xp-actionbar", "%xp%", NumberUtil.compact(xp));
                }
                if (sold) {
                    cfg.send(player, "sell-chat", sale);
                    cfg.playSound(player, "sell");
                } else if (xp > 0) {
                    cfg.playSound(player, "collect-xp");
                }

                // Having nothing to sell is reported only when no XP was collected either. Other
                // sale failures are always reported.
                if (outcome.result() == SpawnerManager.SellResult.NOTHING_TO_SELL) {
                    if (xp <= 0) {
                        cfg.send(player, "nothing-to-collect");
                        cfg.playSound(player, "error");
                    }
                } else if (!sold) {
                    reportSellFailure(player, outcome.result());
                }
                render(holder);
            }
            default -> {
            }
        }
    }

    /**
     * Moves a menu to a new storage page. If the title shows page placeholders
     * the storage menu is reopened so the title updates; otherwise the menu
     * stays open and is redrawn in place.
     */
    private void changePage(Player player, SpawnerGUIHolder holder, int page) {
        String title = layoutFor(holder.getMenu()).title();
        if (title.contains("%page%") || title.contains("%pages%")) {
            openStorage(player, holder.getSpawner(), page);
        } else {
            holder.setPage(page);
            render(holder);
        }
    }

    /**
     * Here %amount% is the sale's value, not the spawner stack size it means in menu placeholders.
     */
    private String[] salePlaceholders(SpawnerManager.SellOutcome outcome) {
        return new String[]{"%amount%", NumberUtil.compact(outcome.value()), "%items%", NumberUtil.compact(outcome.items())};
    }

    /**
     * Results without a message, such as SOLD, send nothing and play no sound.
     */
    private void reportSellFailure(Player player, SpawnerManager.SellResult result) {
        ConfigManager cfg = plugin.getConfigManager();
        String message = switch (result) {
            case NO_ECONOMY -> "no-economy";
            case FAILED -> "sell-failed";
            case NOTHING_TO_SELL -> "nothing-to-sell";
            default -> null;
        };
        if (message != null) {
            cfg.send(player, message);
            cfg.playSound(player, "error");
        }
    }

    /** Drops items in front of the player so they can be picked up or collected. */
    private void dropForward(Player player, ItemStack stack) {
        Location eye = player.getEyeLocation();
        // The drop starts at eye height and moves 0.3 blocks per tick along the look direction. A
        // pickup delay of 40 ticks stops immediate re-pickup for about two seconds.
        Vector direction = eye.getDirection().normalize().multiply(0.3);
        Item item = player.getWorld().dropItem(eye, stack);
        item.setVelocity(direction);
        item.setPickupDelay(40);
    }
}
