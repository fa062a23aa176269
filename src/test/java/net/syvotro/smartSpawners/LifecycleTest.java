/*
 * Tests the plugin's life cycle: the files and database written at start, the licence check and
 * its notices, shutdown, a database that cannot open, and spawners restored after a restart.
 * Notices are timed in ticks. A player with the admin permission gets the join notice at once,
 * another player 40 ticks later. The licensekey command answers at once and reports the result 20
 * ticks later. The restart helper runs a setup step between stop and start, which the tests use to
 * damage or edit the data folder.
 */
package net.syvotro.smartSpawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import net.syvotro.smartSpawners.gui.SpawnerGUIHolder;
import net.syvotro.smartSpawners.models.SmartSpawner;
import net.syvotro.smartSpawners.models.SpawnerKey;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Start and stop, the licence, and what survives a restart. */
class LifecycleTest extends PluginTest {

    @Test
    void startWritesFilesChecksLicenceAndStopShutsDown() {
        for (String name : new String[]{"config.yml", "spawners.yml", "gui/main_gui.yml", "gui/storage.yml",
                "gui/confirm.yml", "database.db"}) {
            // Every default file and the SQLite database exist after the first start; the file
            // name serves as the failure message.
            assertTrue(dataFile(name).isFile(), name);
        }
        assertTrue(any(server.log(), "SmartSpawners enabled successfully!"));
        // The placeholder key fails the check at once.
        assertTrue(any(server.console(), "INVALID LICENSE!"));
        assertFalse(plugin.getLicenseManager().isValidated());

        setting("holograms.enabled", true);
        place(steve, "zombie", 1, 2, 2);
        steve.rightClick(world.getBlockAt(2, 64, 2));
        assertTrue(steve.getOpenInventory().getTopInventory().getHolder() instanceof SpawnerGUIHolder);
        assertFalse(world.getEntities().isEmpty());
        // Before stopping, an open spawner menu and a hologram entity exist, so the checks below
        // show that shutdown removes both.
        server.stop();
        assertFalse(plugin.isEnabled());
        assertTrue(any(server.log(), "SmartSpawners disabled."));
        // Menus are closed and holograms removed.
        assertFalse(steve.getOpenInventory().getTopInventory().getHolder() instanceof SpawnerGUIHolder);
        assertTrue(world.getEntities().stream().noneMatch(e -> e instanceof org.bukkit.entity.TextDisplay));
    }

    @Test
    void licenseKeyCommandReportsASecondLaterAndRefusesOthers() {
        StandInPlayer alex = server.join("Alex");
        // 41 ticks let the delayed join notice arrive before the message list is cleared, so later
        // checks see only what the command sends.
        server.tick(41);
        alex.messages().clear();
        server.dispatchCommand(alex, "licensekey");
        assertTrue(any(alex.messages(), "You don't have permission."));

        steve.messages().clear();
        server.dispatchCommand(steve, "licensekey");
        assertTrue(any(steve.messages(), "License key reloaded! Checking validation..."));
        // The command replies at once but the check's result is not sent yet; it appears only
        // after another 20 ticks.
        assertFalse(any(steve.messages(), "INVALID LICENSE!"));
        server.tick(20);
        assertTrue(any(steve.messages(), "INVALID LICENSE!"));
    }

    @Test
    void joinNoticeGoesToAdminsAtOnceAndEveryoneTwoSecondsLater() {
        server.tick(40);
        server.quit(steve);
        // Rejoining as the admin gets the notice on joining; the second player has nothing until
        // 40 more ticks pass.
        StandInPlayer admin = server.join("Steve");
        assertTrue(any(admin.messages(), "INVALID LICENSE!"));
        StandInPlayer alex = server.join("Alex");
        assertFalse(any(alex.messages(), "INVALID LICENSE!"));
        server.tick(40);
        assertTrue(any(alex.messages(), "INVALID LICENSE!"));
    }

    @Test
    void databaseThatCannotOpenDisablesThePlugin() {
        restart(() -> {
            // A directory where the database file belongs makes the connection fail. The plugin
            // then disables itself and never creates a spawner manager.
            File db = dataFile("database.db");
            db.delete();
            new File(db, "x").mkdirs();
        });
        assertFalse(plugin.isEnabled());
        assertTrue(any(server.log(), "Could not open the SQLite database"));
        assertNull(plugin.getSpawnerManager());
    }

    @Test
    void spawnersComeBackAfterARestartWithTheirStorage() {
        setting("spawners.yml", "Spawners.ZOMBIE.time", 1);
        SmartSpawner spawner = place(steve, "zombie", 3, 4, 4);
        // With a one-second time, 60 ticks let XP and rotten flesh build up before the restart.
        server.tick(60);
        long xp = spawner.getStoredXp();
        long flesh = spawner.getItem(Material.ROTTEN_FLESH);
        assertTrue(xp > 0 && flesh > 0);
        java.util.UUID owner = steve.getUniqueId();
        restart(() -> {
            // A duplicated row for the same block is cleaned at the start, the newest kept.
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dataFile("database.db"));
                 Statement st = c.createStatement()) {
                // Dropping the location index allows a second row for the same block. The copy has
                // id 0, amount 1 and no XP, so it is easy to tell apart from the real row.
                st.execute("DROP INDEX idx_spawners_location");
                st.execute("INSERT INTO spawners (id, world, x, y, z, type_id, amount, owner, stored_xp)"
                        + " SELECT 0, world, x, y, z, type_id, 1, owner, 0 FROM spawners");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(any(server.log(), "Removed 1 duplicated spawner rows"));
        SmartSpawner back = plugin.getSpawnerManager().getSpawner(new SpawnerKey("world", 4, 64, 4));
        // The restored spawner matches the first row: amount 3, its XP, flesh and owner, not the
        // copy's amount 1 and zero XP.
        assertEquals(3, back.getAmount());
        assertEquals(xp, back.getStoredXp());
        assertEquals(flesh, back.getItem(Material.ROTTEN_FLESH));
        assertEquals(owner, back.getOwner());
    }
}
