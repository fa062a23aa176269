/*
 * Tests the /smartspawners command through the shared plugin test base. Some commands go through
 * the base's command helper, whose replies show in the console; others are dispatched as players,
 * whose replies show in their messages. The tests cover giving spawner items with and without an
 * amount, one reply for each bad argument and for a player without the admin permission, and a
 * reload. The reload reads spawners.yml again, closes open spawner menus and removes holograms,
 * which the next ticks draw again.
 */
package net.syvotro.smartSpawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.syvotro.smartSpawners.managers.SpawnerItemFactory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** /smartspawners give and reload. */
class CommandTest extends PluginTest {

    @Test
    void giveHandsOutASpawnerItemOfTheTypeAndAmount() {
        // The inventory starts empty, so the single item lands in slot 0.
        command("smartspawners give Steve zombie 5");
        ItemStack item = steve.getInventory().getItem(0);
        assertEquals(Material.SPAWNER, item.getType());
        SpawnerItemFactory.SpawnerItem data = plugin.getItemFactory().read(item);
        assertEquals("ZOMBIE", data.typeId());
        assertEquals(5, data.amount());
        // The amount 5 and the type's display name fill the placeholders of the given message.
        assertTrue(any(server.console(), "Gave 5 Zombie spawner(s) to Steve."));

        // The amount is 1 when left out.
        steve.getInventory().clear();
        // Dispatched as the player this time, who holds the admin permission; without it the
        // command would stop at no-permission.
        server.dispatchCommand(steve, "smartspawners give Steve skeleton");
        assertEquals(1, plugin.getItemFactory().read(steve.getInventory().getItem(0)).amount());
    }

    @Test
    void giveAnswersEachBadArgument() {
        command("smartspawners give Nobody zombie");
        assertTrue(any(server.console(), "Player Nobody is not online."));
        command("smartspawners give Steve dragon");
        assertTrue(any(server.console(), "Unknown spawner type dragon. Types: ZOMBIE, SKELETON"));
        command("smartspawners give Steve zombie 0");
        command("smartspawners give Steve zombie many");
        // '0' parses to 0, and 'many' fails to parse and is set to 0, so both get the
        // invalid-amount reply echoing their own text.
        assertTrue(any(server.console(), "0 is not a positive number."));
        assertTrue(any(server.console(), "many is not a positive number."));
        command("smartspawners take Steve");
        assertTrue(any(server.console(), "Usage: /smartspawners give <player> <type> [amount]"));
        // None of the failed commands handed out an item, so slot 0 is still empty.
        assertNull(steve.getInventory().getItem(0));

        StandInPlayer alex = server.join("Alex");
        server.dispatchCommand(alex, "smartspawners give Alex zombie");
        // The permission check comes before any argument is read, so a well-formed give still gets
        // only the permission reply.
        assertTrue(any(alex.messages(), "You don't have permission."));
        assertNull(alex.getInventory().getItem(0));
    }

    @Test
    void reloadRereadsConfigsMenusAndHolograms() {
        setting("holograms.enabled", true);
        place(steve, "zombie", 1, 3, 3);
        // Twenty ticks give the placed spawner time to show its one text display hologram.
        server.tick(20);
        assertEquals(1, world.getEntities().stream().filter(e -> e instanceof org.bukkit.entity.TextDisplay).count());
        steve.rightClick(world.getBlockAt(3, 64, 3));

        // Changing spawners.yml here is followed by the reload reply, and the new WITCH section
        // can then be looked up in lower case.
        setting("spawners.yml", "Spawners.WITCH.display-name", "Witch");
        assertTrue(any(server.console(), "SmartSpawners reloaded."));
        assertNotNull(plugin.getConfigManager().getSpawnerType("witch"));
        // Menus close and holograms go, to come back at the next tick.
        assertFalse(steve.getOpenInventory().getTopInventory().getHolder()
                instanceof net.syvotro.smartSpawners.gui.SpawnerGUIHolder);
        assertTrue(world.getEntities().stream().noneMatch(e -> e instanceof org.bukkit.entity.TextDisplay));
        server.tick(20);
        // Another twenty ticks bring back exactly one hologram for the one spawner.
        assertEquals(1, world.getEntities().stream().filter(e -> e instanceof org.bukkit.entity.TextDisplay).count());
    }
}
