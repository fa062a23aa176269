// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.configuration;

public class ConfigurationOptions {
    private boolean copyDefaults;

    public boolean copyDefaults() { return copyDefaults; }

    public ConfigurationOptions copyDefaults(boolean value) { copyDefaults = value; return this; }
}
