/*
 * Checks that placed zombie spawners fill their own storage as the server ticks. It covers the
 * player-range check, the slot and page capacity, the XP cap, the removal of a spawner whose block
 * has vanished, and a hologram that shows, updates and goes away. Each test first gets a zombie
 * time of 1 from everySecond, then places spawners next to Steve through the shared place helper
 * and advances time with server.tick. Results are read straight from the SmartSpawner record, the
 * server log, or the TextDisplay entities in the world.
 */
package net.syvotro.smartSpawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.syvotro.smartSpawners.models.SmartSpawner;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drops and XP every second into storage, within its limits; holograms. */
class ProductionTest extends PluginTest {

    /**
     * JUnit runs the base class's startServer before this method, so the plug-in is already up and
     * the reload inside setting picks up the new time. The tests below then expect one round of
     * output per 20 ticks.
     */
    @BeforeEach
    void everySecond() {
        setting("spawners.yml", "Spawners.ZOMBIE.time", 1);
    }

    @Test
    void dropsAndXpGoIntoStorageNearAPlayer() {
        SmartSpawner spawner = place(steve, "zombie", 2, 3, 3);
        // Twenty ticks are one round at time 1, so the checks below cover one round of a stack of
        // two.
        server.tick(20);
        long flesh = spawner.getItem(Material.ROTTEN_FLESH);
        // 9-16 rotten flesh and 5 XP per spawner.
        assertTrue(flesh >= 18 && flesh <= 32, "flesh " + flesh);
        // 2 spawners × 5 XP = 10.
        assertEquals(10, spawner.getStoredXp());
    }

    @Test
    void nothingIsProducedWithoutAPlayerInRangeWhoIsNoSpectator() {
        SmartSpawner spawner = place(steve, "zombie", 1, 3, 3);
        // A spectator in range does not count, so 40 ticks give no XP.
        steve.setGameMode(GameMode.SPECTATOR);
        server.tick(40);
        assertEquals(0, spawner.getStoredXp());
        steve.setGameMode(GameMode.SURVIVAL);
        // At x 30.5 Steve stands about 27 blocks along x from the spawner at x 3, which this test
        // expects to be out of range.
        steve.teleport(new Location(world, 30.5, 64, 3.5));
        server.tick(40);
        assertEquals(0, spawner.getStoredXp());
        // With activation-distance 0 the player check is off.
        setting("activation-distance", 0);
        // The reload in setting happens before these 20 ticks, so a single spawner gets one round
        // of 5 XP.
        server.tick(20);
        assertEquals(5, spawner.getStoredXp());
    }

    @Test
    void storageStopsAtItsCapacityCountedInSlotsAndXpAtItsCap() {
        // Ender pearls stack to 16, far below 64, so a large pearl drop uses up slots fast and
        // capacity, not the drop rate, decides the count.
        setting("spawners.yml", "Spawners.ZOMBIE.item.drops", Map.of("ENDER_PEARL", "800"));
        // The cap of 12 sits below 3 rounds × 5 = 15 over the 60 ticks, so XP stops at 12 instead
        // of 15.
        setting("storage.max-xp-per-spawner", 12);
        SmartSpawner spawner = place(steve, "zombie", 1, 3, 3);
        server.tick(60);
        // One page of 45 slots holds 45 stacks of 16 ender pearls.
        assertEquals(720, spawner.getItem(Material.ENDER_PEARL));
        assertEquals(12, spawner.getStoredXp());

        // Stacking raises the capacity by a page per spawner.
        hold(steve, "zombie", 1);
        // The held single zombie spawner joins the stack, making two, so capacity becomes 2 pages
        // × 45 slots × 16 = 1440.
        steve.rightClick(world.getBlockAt(3, 64, 3));
        server.tick(20);
        assertEquals(1440, spawner.getItem(Material.ENDER_PEARL));
        // One page for a stack of two is 45 slots, and the 1440 pearls already fill 90, so the new
        // rotten flesh drop finds no free slot and stays at 0.
        setting("storage.max-pages", 1);
        setting("spawners.yml", "Spawners.ZOMBIE.item.drops", Map.of("ROTTEN_FLESH", "64"));
        server.tick(20);
        assertEquals(0, spawner.getItem(Material.ROTTEN_FLESH));
    }

    @Test
    void aSpawnerWhoseBlockIsGoneIsRemoved() {
        SmartSpawner spawner = place(steve, "zombie", 1, 3, 3);
        // The block is turned to air directly, not broken by a player, so only a check on a later
        // tick can notice that the spawner is gone.
        world.getBlockAt(3, 64, 3).setType(Material.AIR);
        server.tick(20);
        assertTrue(spawner.isRemoved());
        assertNull(plugin.getSpawnerManager().getSpawner(world.getBlockAt(3, 64, 3)));
        assertTrue(any(server.log(), "Removed spawner at world 3, 64, 3 because its block is gone."));
    }

    @Test
    void hologramsShowFollowAndLeaveWithTheSpawner() {
        setting("holograms.enabled", true);
        // 576 rotten flesh per round for a stack of two gives 1152 items. That is 18 stacks of 64,
        // which is 20.0% of 2 × 45 = 90 slots and shows as 1.15K.
        setting("spawners.yml", "Spawners.ZOMBIE.item.drops", Map.of("ROTTEN_FLESH", "576"));
        place(steve, "zombie", 2, 3, 3);
        TextDisplay display = displays().get(0);
        // The display stands over the block centre, 1.5 above its base, so block 3, 64, 3 gives
        // 3.5, 65.5, 3.5.
        assertEquals(new Location(world, 3.5, 65.5, 3.5), display.getLocation());
        assertEquals("2x Zombie Spawner\nItems: 0 (0.0%)\nXP: 0/60K", strip(display.getText()));
        // Collecting the XP changes the storage, and the text follows.
        server.tick(20);
        steve.rightClick(world.getBlockAt(3, 64, 3));
        // Left-clicking slot 15 of the opened GUI takes the 10 XP from one round, so XP reads 0
        // again while the items line now shows that round's drops.
        steve.click(15, org.bukkit.event.inventory.ClickType.LEFT);
        assertEquals("2x Zombie Spawner\nItems: 1.15K (20.0%)\nXP: 0/60K", strip(display.getText()));
        steve.grant("smartspawners.nosilk");
        // nosilk lets the break go through without silk touch, and the display must be removed
        // along with the spawner.
        steve.breakBlock(world.getBlockAt(3, 64, 3));
        assertFalse(display.isValid());
        assertTrue(displays().isEmpty());
    }

    private List<TextDisplay> displays() {
        return world.getEntities().stream().filter(e -> e instanceof TextDisplay).map(e -> (TextDisplay) e).toList();
    }
}
