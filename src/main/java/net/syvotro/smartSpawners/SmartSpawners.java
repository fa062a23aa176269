/*
 * Boots the plugin and owns one instance of each manager, which listeners and commands reach
 * through the getters. onEnable loads configs, starts the licence check, opens the database,
 * builds the item, hologram, GUI and spawner managers, hooks the economy and registers listeners
 * and commands. Only then does it start the spawner manager and scan loaded chunks. onDisable
 * stops the managers in a fixed order and skips any that were never created, while reload
 * refreshes configs and menus but leaves database and licence state as they are.
 */
package net.syvotro.smartSpawners;

import java.util.logging.Level;

import net.syvotro.smartSpawners.commands.CommandLicenseKey;
import net.syvotro.smartSpawners.commands.CommandSmartSpawners;
import net.syvotro.smartSpawners.listeners.LicenseListener;
import net.syvotro.smartSpawners.listeners.NaturalSpawnerListener;
import net.syvotro.smartSpawners.listeners.SpawnerListener;
import net.syvotro.smartSpawners.managers.ConfigManager;
import net.syvotro.smartSpawners.managers.DatabaseManager;
import net.syvotro.smartSpawners.managers.EconomyManager;
import net.syvotro.smartSpawners.managers.GuiManager;
import net.syvotro.smartSpawners.managers.HologramManager;
import net.syvotro.smartSpawners.managers.LicenseManager;
import net.syvotro.smartSpawners.managers.SpawnerItemFactory;
import net.syvotro.smartSpawners.managers.SpawnerManager;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.java.JavaPlugin;

public final class SmartSpawners extends JavaPlugin {

    /** bStats service ID. */
    private static final int BSTATS_PLUGIN_ID = 35289;

    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private SpawnerManager spawnerManager;
    private SpawnerItemFactory itemFactory;
    private HologramManager hologramManager;
    private GuiManager guiManager;
    private EconomyManager economyManager;
    private LicenseManager licenseManager;

    @Override
    public void onEnable() {
        new Metrics(this, BSTATS_PLUGIN_ID);

        this.configManager = new ConfigManager(this);
        // Configs are loaded first, so every manager built below can read them through
        // getConfigManager.
        this.configManager.loadConfigs();

        // Check the licence now and then re-check it hourly.
        this.licenseManager = new LicenseManager(this);
        this.licenseManager.checkLicense(true);
        // 20 ticks per second times 3600 is 72,000 ticks, so the first re-check runs one hour
        // after enable and then every hour, off the main thread.
        getServer().getScheduler().runTaskTimerAsynchronously(this,
                () -> this.licenseManager.checkLicense(false), 20L * 3600, 20L * 3600);

        this.databaseManager = new DatabaseManager(this);
        try {
            // A failure here is fatal: the plugin disables itself and returns, so every manager
            // assigned below stays null, which is why onDisable null-checks each one.
            this.databaseManager.init();
        } catch (Exception ex) {
            getLogger().log(Level.SEVERE, "Could not open the SQLite database, disabling SmartSpawners.", ex);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        this.itemFactory = new SpawnerItemFactory(this);
        this.hologramManager = new HologramManager(this);
        this.guiManager = new GuiManager(this);
        this.spawnerManager = new SpawnerManager(this);
        this.spawnerManager.load();

        this.economyManager = new EconomyManager();
        // A missing economy is only logged, and enabling continues.
        if (!this.economyManager.setupEconomy()) {
            getLogger().warning("No Vault economy found yet. Selling will work as soon as one is registered.");
        }

        // Listeners and commands register themselves.
        new SpawnerListener(this);
        new NaturalSpawnerListener(this);
        new CommandSmartSpawners(this);
        new LicenseListener(this);
        new CommandLicenseKey(this);

        // Starting the spawner manager and scanning loaded chunks are the last steps of a
        // successful enable, after all listeners are registered.
        this.spawnerManager.start();
        this.spawnerManager.scanLoadedChunks();
        getLogger().info("SmartSpawners enabled successfully!");
    }

    @Override
    public void onDisable() {
        // Menus close first, then the spawner manager shuts down and holograms are cleared, and
        // the database is closed last, after every other manager has been stopped.
        if (this.guiManager != null) {
            this.guiManager.closeAll();
        }
        if (this.spawnerManager != null) {
            this.spawnerManager.shutdown();
        }
        if (this.hologramManager != null) {
            this.hologramManager.clearAll();
        }
        if (this.databaseManager != null) {
            this.databaseManager.close();
        }
        getLogger().info("SmartSpawners disabled.");
    }

    /**
     * Reloads configs and menus and clears the holograms. Database and
     * licence are left untouched.
     */
    public void reload() {
        // Precondition: onEnable got past database init, otherwise guiManager and hologramManager
        // are null here. Configs reload before guiManager.reload is called.
        this.configManager.reloadConfigs();
        this.guiManager.reload();
        this.hologramManager.clearAll();
    }

    public ConfigManager getConfigManager() { return configManager; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public SpawnerManager getSpawnerManager() { return spawnerManager; }
    public SpawnerItemFactory getItemFactory() { return itemFactory; }
    public HologramManager getHologramManager() { return hologramManager; }
    public GuiManager getGuiManager() { return guiManager; }
    public EconomyManager getEconomyManager() { return economyManager; }
    public LicenseManager getLicenseManager() { return licenseManager; }
}
