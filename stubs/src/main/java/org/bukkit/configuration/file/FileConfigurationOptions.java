// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationOptions;

public class FileConfigurationOptions extends ConfigurationOptions {
    private String header;

    public String header() { return header; }

    public FileConfigurationOptions header(String value) { header = value; return this; }

    @Override
    public FileConfigurationOptions copyDefaults(boolean value) { super.copyDefaults(value); return this; }
}
