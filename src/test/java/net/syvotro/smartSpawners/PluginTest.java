package net.syvotro.smartSpawners;

import java.io.File;
import java.util.List;

import net.syvotro.smartSpawners.models.SmartSpawner;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

/** Starts the stand-in server with the plug-in enabled, as the start does, and gives the acts tests share. */
public abstract class PluginTest {

    @TempDir
    protected File folder;
    protected StandInServer server;
    protected SmartSpawners plugin;
    protected StandInWorld world;
    protected StandInPlayer steve;

    @BeforeEach
    void startServer() {
        restart(() -> { });
    }

    /** Stops the server if one runs, then starts a new one on the same folder; the step runs before the enable. */
    protected void restart(Runnable beforeEnable) {
        if (server != null) {
            server.stop();
        }
        server = StandInServer.start(folder);
        world = server.getWorld("world");
        beforeEnable.run();
        plugin = (SmartSpawners) server.load(getClass().getClassLoader());
        steve = server.join("Steve");
        steve.setOp(true);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    protected File dataFile(String name) {
        return new File(folder, "plugins/SmartSpawners/" + name);
    }

    /** Edits a file of the data folder and reloads, as an admin would. */
    protected void setting(String file, String path, Object value) {
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile(file));
            yaml.set(path, value);
            yaml.save(dataFile(file));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        command("smartspawners reload");
    }

    protected void setting(String path, Object value) {
        setting("config.yml", path, value);
    }

    protected void command(String line) {
        server.dispatchCommand(server.getConsoleSender(), line);
    }

    /** Gives the player spawner items through the give command and puts them in the main hand. */
    protected ItemStack hold(StandInPlayer player, String type, int amount) {
        player.getInventory().clear();
        command("smartspawners give " + player.getName() + " " + type + " " + amount);
        ItemStack item = player.getInventory().getItem(0);
        player.getInventory().setItemInMainHand(item);
        return item;
    }

    /** Places a spawner of the type next to the player and returns its record. */
    protected SmartSpawner place(StandInPlayer player, String type, int amount, int x, int z) {
        hold(player, type, amount);
        Block block = world.getBlockAt(x, 64, z);
        player.placeHeld(block);
        server.tick();
        return plugin.getSpawnerManager().getSpawner(block);
    }

    protected static boolean any(List<String> lines, String part) {
        return lines.stream().anyMatch(l -> strip(l).contains(part));
    }

    protected static String strip(String text) {
        return text.replaceAll("\u00a7x(\u00a7[0-9a-fA-F]){6}|\u00a7[0-9a-fk-orA-FK-OR]", "");
    }

    protected static int count(ItemStack[] contents, Material material) {
        int n = 0;
        for (ItemStack item : contents) {
            if (item != null && item.getType() == material) n += item.getAmount();
        }
        return n;
    }
}
