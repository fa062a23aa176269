// Stand-in server: the host side of one loaded plug-in (data folder, config, resources, commands).
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginHost {
    static final ThreadLocal<PluginHost> PENDING = new ThreadLocal<>();
    public final StandInServer server;
    public final PluginDescriptionFile description;
    public final File dataFolder;
    public final Logger logger;
    public boolean enabled;
    final ClassLoader loader;
    final Map<String, PluginCommand> commands = new HashMap<>();
    JavaPlugin plugin;
    private FileConfiguration config;

    PluginHost(StandInServer server, PluginDescriptionFile description, ClassLoader loader) {
        this.server = server;
        this.description = description;
        this.loader = loader;
        this.dataFolder = new File(server.folder, "plugins/" + description.getName());
        String prefix = "[" + description.getName() + "] ";
        // The prefix is always the plug-in name here, while a Bukkit plug-in logger uses the
        // description's prefix when one is set.
        this.logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord r) {
                r.setMessage(prefix + r.getMessage());
                super.log(r);
            }
        };
        logger.setUseParentHandlers(false);
        logger.addHandler(server.handler);
    }

    public static PluginHost claim(JavaPlugin plugin) {
        PluginHost host = PENDING.get();
        if (host == null) {
            throw new IllegalStateException("JavaPlugin requires the stand-in server's loader");
        }
        PENDING.remove();
        host.plugin = plugin;
        return host;
    }

    public FileConfiguration config() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    public void saveResource(String path, boolean replace) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        path = path.replace('\\', '/');
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            }
            out.getParentFile().mkdirs();
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
            } else {
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    public InputStream getResource(String name) {
        // like the plug-in class loader: only the plug-in's own jar when it has one
        URL url = loader instanceof URLClassLoader u ? u.findResource(name) : loader.getResource(name);
        try {
            if (url == null) {
                return null;
            }
            URLConnection c = url.openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only the declared command name, lower-cased, is found here; Bukkit's getCommand looks the
     * name up in the server's command map, so one of the plug-in's own aliases also finds its
     * command.
     */
    public PluginCommand command(String name) {
        return commands.get(name.toLowerCase());
    }
}
