/*
 * Tests how the plugin reads its files: spawner types from spawners.yml, fallbacks and log
 * warnings for bad values, replacement of an outdated menu file, action aliases in the main menu,
 * and item names from config.yml. Each test changes settings through the test base, sometimes
 * places and ticks a spawner and clicks its menu. Results are read from the config manager, the
 * open inventory and the server log.
 */
package net.syvotro.smartSpawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.syvotro.smartSpawners.models.DropItem;
import net.syvotro.smartSpawners.models.SpawnerType;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

/** spawners.yml, config.yml and the menu files as the plug-in reads them. */
class ConfigTest extends PluginTest {

    @Test
    void spawnerTypesComeFromSpawnersYml() {
        // The lookup ignores case: 'Zombie' finds the ZOMBIE section.
        SpawnerType zombie = plugin.getConfigManager().getSpawnerType("Zombie");
        assertEquals(EntityType.ZOMBIE, zombie.getEntityType());
        assertEquals(20, zombie.getTimeSeconds());
        DropItem flesh = zombie.getDrops().get(Material.ROTTEN_FLESH);
        assertEquals(9, flesh.getMin());
        assertEquals(16, flesh.getMax());
        assertEquals(0.5, flesh.getPrice());
        // Drops keep the order they have in spawners.yml, not a sorted one.
        assertEquals(List.of(Material.ROTTEN_FLESH, Material.IRON_INGOT, Material.CARROT, Material.POTATO),
                List.copyOf(zombie.getDrops().keySet()));
        assertEquals(1.8, plugin.getConfigManager().getSpawnerType("blaze").getHologramOffset());
        // A type with no hologram offset gives null, while blaze's set value comes back as 1.8.
        assertNull(zombie.getHologramOffset());
    }

    @Test
    void badValuesFallBackAndUnknownNamesAreSkipped() {
        String sec = "Spawners.GOLEM.";
        // Four bad entries at once: an unreadable amount, a reversed range, an unknown material,
        // and AIR, which is left out as well.
        setting("spawners.yml", sec + "item.drops", java.util.Map.of("IRON_INGOT", "a-5", "POPPY", "5-2",
                "NOT_A_THING", "1", "AIR", "3"));
        setting("spawners.yml", sec + "item.layout", List.of("POPPY", "NOPE"));
        setting("spawners.yml", sec + "place-item.material", "NOT_A_BLOCK");
        SpawnerType golem = plugin.getConfigManager().getSpawnerType("golem");
        // GOLEM is no entity type, so the block shows no mob.
        assertNull(golem.getEntityType());
        assertEquals(Material.SPAWNER, golem.getPlaceMaterial());
        // POPPY comes first because the layout names it. IRON_INGOT, which the layout does not
        // name, follows. NOPE, NOT_A_THING and AIR do not appear at all.
        assertEquals(List.of(Material.POPPY, Material.IRON_INGOT), List.copyOf(golem.getDrops().keySet()));
        // "a-5" is unreadable: 1; "5-2" is turned around.
        assertEquals(1, golem.getDrops().get(Material.IRON_INGOT).getMax());
        assertEquals(2, golem.getDrops().get(Material.POPPY).getMin());
        assertEquals(5, golem.getDrops().get(Material.POPPY).getMax());
        // Values not set for GOLEM fall back: a 60-second time and a place name built from the
        // section key.
        assertEquals(60, golem.getTimeSeconds());
        assertEquals("&7Golem Spawner", golem.getPlaceName());
        assertTrue(any(server.log(), "Unknown material 'NOT_A_THING'"));
        assertTrue(any(server.log(), "Invalid drop amount 'a-5'"));
    }

    @Test
    void outdatedMenuFileIsReplacedAndKeptAsOld() throws Exception {
        // A menu file from an earlier version.
        Files.writeString(dataFile("gui/storage.yml").toPath(), "config-version: 0\ntitle: Old\n");
        // Restarting with no extra setup makes the plugin read the file with config-version 0,
        // keep it as storage.yml.old and write the current one.
        restart(() -> { });
        assertEquals("config-version: 0\ntitle: Old\n",
                Files.readString(dataFile("gui/storage.yml.old").toPath()));
        assertTrue(any(server.log(), "gui/storage.yml was outdated and has been replaced"));
        place(steve, "zombie", 1, 2, 2);
        steve.rightClick(world.getBlockAt(2, 64, 2));
        steve.click(11, ClickType.LEFT);
        // The new storage file is in use: its title shows the stack count and the page, 1 of 1.
        assertEquals("1x Zombie Spawner (1/1)", strip(steve.getOpenInventory().getTitle()));
    }

    @Test
    void menuActionsTakeTheirAliases() {
        // 'Collect-Exp' still maps to the XP action despite its case and dash, while 'fly' names
        // no action.
        setting("gui/main_gui.yml", "items.xp.action", "Collect-Exp");
        setting("gui/main_gui.yml", "items.close.action", "fly");
        setting("spawners.yml", "Spawners.ZOMBIE.time", 1);
        place(steve, "zombie", 1, 2, 2);
        server.tick(20);
        steve.rightClick(world.getBlockAt(2, 64, 2));
        // Slot 15 is the XP button, and twenty ticks with a one-second time have stored some XP.
        steve.click(15, ClickType.LEFT);
        assertTrue(steve.getTotalExperience() > 0);
        // An unknown action does nothing: the menu stays open.
        steve.click(26, ClickType.LEFT);
        assertTrue(strip(steve.getOpenInventory().getTitle()).contains("Zombie Spawner"));
    }

    @Test
    void itemNamesNameStoredItemsInTheMenu() {
        setting("item-names.IRON_INGOT", "&fIron Bar");
        setting("spawners.yml", "Spawners.ZOMBIE.item.drops", java.util.Map.of("IRON_INGOT", "2"));
        setting("spawners.yml", "Spawners.ZOMBIE.time", 1);
        place(steve, "zombie", 1, 2, 2);
        server.tick(40);
        steve.rightClick(world.getBlockAt(2, 64, 2));
        List<String> lore = steve.getOpenInventory().getTopInventory().getItem(11).getItemMeta().getLore();
        // The storage button's lore shows the configured name 'Iron Bar', without its colour code,
        // after a leading space.
        assertTrue(any(lore, " Iron Bar"));
    }
}
