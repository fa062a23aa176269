/*
 * Tests the spawner menus by placing a zombie spawner, opening its main menu with a right click
 * and clicking slots. In the main menu, 11 opens storage, 13 sells and collects, 15 collects XP
 * and 26 closes. In storage, 45 and 53 turn pages, 47 drops the shown page, 48 goes back and 49
 * sells. Selling goes through a confirm screen whose 11 confirms and 15 cancels, and a shift-click
 * on 49 sells at once. filled sets up a one-second spawner and opens its menu, and the small
 * helpers read the open inventory and its plain title. Checks read the spawner's storage and the
 * player's inventory, XP, messages, action bar and economy balance.
 */
package net.syvotro.smartSpawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.syvotro.smartSpawners.gui.SpawnerGUIHolder;
import net.syvotro.smartSpawners.models.SmartSpawner;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.Test;

/** The main, storage and confirm menus: taking, dropping, selling and collecting XP. */
class MenuTest extends PluginTest {

    /**
     * The spawner placed by filled; tests read its stored items and XP directly.
     */
    private SmartSpawner spawner;

    /** A zombie spawner that makes the given rotten flesh and 5 XP each second, with storage ticked once. */
    private void filled(int flesh) {
        setting("spawners.yml", "Spawners.ZOMBIE.time", 1);
        setting("spawners.yml", "Spawners.ZOMBIE.item.drops", Map.of("ROTTEN_FLESH", String.valueOf(flesh)));
        // pages-per-spawner is 3, yet the storage title counts only the pages in use, such as 1 of
        // 1 for 100 items.
        setting("storage.pages-per-spawner", 3);
        spawner = place(steve, "zombie", 1, 2, 2);
        server.tick(20);
        // Clearing the inventory after placing keeps leftover items out of the later item counts.
        steve.getInventory().clear();
        steve.rightClick(world.getBlockAt(2, 64, 2));
    }

    /**
     * The top inventory is the menu's own slots, as opposed to the player's inventory below it.
     */
    private Inventory top() {
        return steve.getOpenInventory().getTopInventory();
    }

    private String title() {
        return strip(steve.getOpenInventory().getTitle());
    }

    private boolean menuOpen() {
        return top().getHolder() instanceof SpawnerGUIHolder;
    }

    @Test
    void mainMenuShowsTheSpawnersFiguresEverySecond() {
        filled(100);
        assertEquals("1x Zombie Spawner", title());
        // The spawner's own icon from spawners.yml.
        assertEquals(Material.ZOMBIE_HEAD, top().getItem(13).getType());
        List<String> lore = top().getItem(13).getItemMeta().getLore();
        assertTrue(any(lore, "Stack: 1 Zombie"));
        // Worth is 100 rotten flesh at 0.5 each, which gives $50.
        assertTrue(any(lore, "Worth: $50"));
        assertTrue(any(top().getItem(11).getItemMeta().getLore(), "100 Rotten Flesh"));
        // The menu is drawn again each second, before that second's drops.
        server.tick(40);
        // After these ticks the lore shows 200 flesh and 10 stored XP against a 30K limit.
        assertTrue(any(top().getItem(11).getItemMeta().getLore(), "200 Rotten Flesh"));
        assertTrue(any(top().getItem(15).getItemMeta().getLore(), "Stored: 10/30K"));
    }

    @Test
    void skipMainGuiOpensTheStorageAndBackCloses() {
        setting("gui/main_gui.yml", "skip-main-gui", true);
        // With skip-main-gui, the right click opens storage directly, and the back button at 48
        // closes the menu instead of returning to a main menu.
        filled(10);
        assertEquals("1x Zombie Spawner (1/1)", title());
        steve.click(48, ClickType.LEFT);
        assertFalse(menuOpen());
    }

    @Test
    void storagePagesTakeDropAndTurn() {
        filled(4000);
        steve.click(11, ClickType.LEFT);
        // 4000 items make 63 stacks: two pages.
        assertEquals("1x Zombie Spawner (1/2)", title());
        // Slot 44 is the last of the page's 45 storage slots and still holds a full stack.
        assertEquals(new ItemStack(Material.ROTTEN_FLESH, 64), top().getItem(44));
        // The back button is a head wearing the texture its menu file names.
        assertTrue(((SkullMeta) top().getItem(48).getItemMeta()).getOwnerProfile().getTextures().getSkin().toString()
                .endsWith("/texture/1a4af718455d4aab528e7a61f86fa25e6a369d1768dcb13f7df319a713eb810b"));

        // A left click takes one stack of 64 into the inventory, and a drop click throws another
        // 64 into the world, leaving 4000 - 128 in storage.
        steve.click(0, ClickType.LEFT);
        assertEquals(64, count(steve.getInventory().getContents(), Material.ROTTEN_FLESH));
        steve.click(1, ClickType.DROP);
        assertEquals(4000 - 128, spawner.getItem(Material.ROTTEN_FLESH));
        assertTrue(world.getEntities().stream().anyMatch(e -> e instanceof org.bukkit.entity.Item i
                && i.getItemStack().getAmount() == 64));

        steve.click(53, ClickType.LEFT);
        assertEquals("1x Zombie Spawner (2/2)", title());
        // 3872 left: 60 full stacks and 32.
        assertEquals(32, top().getItem(15).getAmount());
        assertNull(top().getItem(16));
        // Next on the last page keeps the view on page 2.
        steve.click(53, ClickType.LEFT);
        assertEquals("1x Zombie Spawner (2/2)", title());
        steve.click(45, ClickType.LEFT);
        assertEquals("1x Zombie Spawner (1/2)", title());

        // Slot 47 drops the whole shown page, 45 stacks of 64. That leaves 3872 - 2880 = 992,
        // which is 15 full stacks and then 32 at slot 15.
        steve.click(47, ClickType.LEFT);
        assertEquals(3872 - 45 * 64, spawner.getItem(Material.ROTTEN_FLESH));
        assertEquals(32, top().getItem(15).getAmount());
        // Previous from the first page and the back button return to the main menu.
        steve.click(45, ClickType.LEFT);
        assertEquals("1x Zombie Spawner", title());
        steve.click(26, ClickType.LEFT);
        assertFalse(menuOpen());
    }

    @Test
    void takingMovesOnlyWhatFitsIntoTheInventory() {
        filled(100);
        steve.click(11, ClickType.LEFT);
        // Stone in 35 slots and 40 flesh in the last leave room for only 24 more flesh, so only 24
        // leave the storage.
        for (int i = 0; i < 35; i++) {
            steve.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        }
        steve.getInventory().setItem(35, new ItemStack(Material.ROTTEN_FLESH, 40));
        steve.click(0, ClickType.LEFT);
        assertEquals(100 - 24, spawner.getItem(Material.ROTTEN_FLESH));
        // With no room left, nothing moves and the player gets the full-inventory message.
        steve.click(0, ClickType.LEFT);
        assertTrue(any(steve.messages(), "Your inventory is full."));
        assertEquals(76, spawner.getItem(Material.ROTTEN_FLESH));
        // Clicks and drags in the menu move nothing.
        assertTrue(steve.click(60, ClickType.LEFT).isCancelled());
        assertTrue(steve.drag(1, 2).isCancelled());
    }

    @Test
    void sellingThroughTheConfirmScreenPaysAndEmptiesTheStorage() {
        filled(100);
        steve.click(11, ClickType.LEFT);
        // 49 opens the confirm screen at $50, and 15 there cancels: the storage keeps all 100 and
        // storage shows again.
        steve.click(49, ClickType.LEFT);
        assertEquals("Sell for $50?", title());
        steve.click(15, ClickType.LEFT);
        assertEquals(100, spawner.getItem(Material.ROTTEN_FLESH));
        assertEquals("1x Zombie Spawner (1/1)", title());

        steve.click(49, ClickType.LEFT);
        // 11 confirms, pays $50 into the economy, empties the storage, sends a chat message and an
        // action bar line, and returns to storage.
        steve.click(11, ClickType.LEFT);
        assertEquals(50.0, server.economy().getBalance(steve));
        assertEquals(0, spawner.getItem(Material.ROTTEN_FLESH));
        assertTrue(any(steve.messages(), "You sold 100 items for $50."));
        assertTrue(any(steve.actionBars(), "Sold 100 items for $50"));
        assertEquals("1x Zombie Spawner (1/1)", title());

        // With nothing left the confirm screen stays shut, and a shift-click sale finds nothing.
        steve.click(49, ClickType.LEFT);
        assertTrue(any(steve.messages(), "There is nothing to sell."));
        steve.messages().clear();
        steve.click(49, ClickType.SHIFT_LEFT);
        assertTrue(any(steve.messages(), "There is nothing to sell."));
        assertEquals(50.0, server.economy().getBalance(steve));
    }

    @Test
    void withoutAnEconomyOrWithAFailedDepositTheStockStays() {
        // The economy is removed before the restart, so the startup lookup finds none and logs it.
        restart(() -> server.getServicesManager().unregister(server.economy()));
        assertTrue(any(server.log(), "No Vault economy found yet."));
        filled(100);
        steve.click(11, ClickType.LEFT);
        // A shift-click on 49 sells without the confirm screen; with no economy it refuses and
        // keeps the stock.
        steve.click(49, ClickType.SHIFT_LEFT);
        assertTrue(any(steve.messages(), "Selling is unavailable: no economy found."));
        assertEquals(100, spawner.getItem(Material.ROTTEN_FLESH));

        // An economy registered later is found; this one refuses the deposit.
        server.getServicesManager().register(Economy.class, new Economy() {
            public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
                return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "closed");
            }

            public double getBalance(OfflinePlayer player) {
                return 0;
            }
        }, null, ServicePriority.Highest);
        // The sale looks for an economy again, finds this highest-priority one and gets a failed
        // deposit, so storage stays at 100.
        steve.click(49, ClickType.SHIFT_LEFT);
        assertTrue(any(steve.messages(), "The payment failed; your items were kept."));
        assertEquals(100, spawner.getItem(Material.ROTTEN_FLESH));
    }

    @Test
    void collectingXpAndSellingWithIt() {
        filled(100);
        // Slot 15 moves the 5 stored XP to the player and sets the spawner's XP to 0; a second
        // click finds none.
        steve.click(15, ClickType.LEFT);
        assertEquals(5, steve.getTotalExperience());
        assertEquals(0, spawner.getStoredXp());
        assertTrue(any(steve.actionBars(), "+5 XP"));
        steve.click(15, ClickType.LEFT);
        assertTrue(any(steve.messages(), "There is no XP to collect."));

        // One more second adds 100 flesh and 5 XP. Slot 13 then sells all 200 stored items for
        // $100 and collects the XP, taking the player to 10.
        server.tick(20);
        steve.click(13, ClickType.LEFT);
        assertTrue(any(steve.actionBars(), "Sold 200 items for $100 and collected 5 XP"));
        assertEquals(10, steve.getTotalExperience());
        steve.click(13, ClickType.LEFT);
        assertTrue(any(steve.messages(), "There is nothing to sell or collect."));
    }
}
