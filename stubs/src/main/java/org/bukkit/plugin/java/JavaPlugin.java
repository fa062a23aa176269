// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    // the stand-in server's side of this plug-in, prepared before the main class is instantiated
    private final standin.PluginHost host = standin.PluginHost.claim(this);

    /**
     * Spigot's constructor throws unless its plug-in class loader loaded the class; here the body
     * is empty.
     */
    public JavaPlugin() {
    }

    public final File getDataFolder() { return host.dataFolder; }
    public final PluginDescriptionFile getDescription() { return host.description; }
    public final Server getServer() { return host.server; }
    public final boolean isEnabled() { return host.enabled; }
    public final String getName() { return host.description.getName(); }
    public final Logger getLogger() { return host.logger; }
    public FileConfiguration getConfig() { return host.config(); }
    public void reloadConfig() { host.reloadConfig(); }
    public void saveDefaultConfig() { host.saveDefaultConfig(); }
    public void saveResource(String resourcePath, boolean replace) { host.saveResource(resourcePath, replace); }
    public InputStream getResource(String filename) { return host.getResource(filename); }
    public PluginCommand getCommand(String name) { return host.command(name); }
    public void onLoad() { }
    public void onEnable() { }
    public void onDisable() { }

    @Override
    public String toString() { return host.description.getFullName(); }
}
