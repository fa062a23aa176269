// Stand-in server: worlds, players, plug-ins, commands, console and log, driven tick by tick.
package standin;

import java.io.*;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.logging.*;
import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server {
    final File folder;
    final Map<String, Command> commands = new HashMap<>();
    /** Operators by player id, kept across quitting and joining as a server's op list. */
    final Set<UUID> ops = new HashSet<>();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final Scheduler scheduler = new Scheduler();
    private final Plugins plugins = new Plugins(this);
    private final MemoryEconomy economy = new MemoryEconomy();
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<>());
    private final List<String> consoleLines = Collections.synchronizedList(new ArrayList<>());
    private final Logger logger = new Logger("Minecraft", null) { };
    final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord r) {
            String msg = r.getParameters() == null ? r.getMessage() : MessageFormat.format(r.getMessage(), r.getParameters());
            String line = "[" + LocalTime.ofInstant(r.getInstant(), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                    + " " + r.getLevel().getName() + "]: " + msg;
            if (r.getThrown() != null) {
                StringWriter w = new StringWriter();
                r.getThrown().printStackTrace(new PrintWriter(w));
                line += System.lineSeparator() + w.toString().stripTrailing();
            }
            logLines.add(line);
            System.out.println(line);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            consoleLines.add(message);
            System.out.println(ChatColor.stripColor(message));
        }

        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String name) { return plugins.hasPermission(Set.of(), true, name); }
        public boolean isOp() { return true; }
        public void setOp(boolean value) { }
    };

    private StandInServer(File folder) {
        this.folder = folder;
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
    }

    public static StandInServer start(File folder) {
        StandInServer server = new StandInServer(folder);
        Bukkit.setServer(server);
        server.createWorld("world");
        server.plugins.register(Economy.class, server.economy, null, ServicePriority.Normal);
        // a server that sends no usage statistics
        File stats = new File(folder, "plugins/bStats/config.yml");
        if (!stats.exists()) {
            try {
                stats.getParentFile().mkdirs();
                Files.writeString(stats.toPath(), "enabled: false\nserverUuid: " + UUID.randomUUID()
                        + "\nlogFailedRequests: false\nlogSentData: false\nlogResponseStatusText: false\n");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public JavaPlugin load(ClassLoader loader) {
        try {
            return plugins.load(loader);
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the plug-in", e);
        }
    }

    public void tick() { scheduler.tick(); }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    public StandInPlayer join(String name) {
        StandInWorld world = getWorld("world");
        StandInPlayer p = new StandInPlayer(this, name, world);
        players.put(p.getUniqueId(), p);
        world.loadChunk(0, 0);
        plugins.callEvent(new PlayerJoinEvent(p, "\u00a7e" + name + " joined the game"));
        return p;
    }

    public void quit(StandInPlayer p) {
        p.closeInventory();
        plugins.callEvent(new PlayerQuitEvent(p, "\u00a7e" + p.getName() + " left the game"));
        players.remove(p.getUniqueId());
    }

    public StandInWorld createWorld(String name) { return worlds.computeIfAbsent(name, n -> new StandInWorld(this, n)); }
    public MemoryEconomy economy() { return economy; }
    public List<String> console() { return consoleLines; }
    public List<String> log() { return logLines; }

    public void stop() {
        List<PluginHost> hosts = new ArrayList<>(plugins.all());
        Collections.reverse(hosts);
        hosts.forEach(h -> plugins.disablePlugin(h.plugin));
        scheduler.cancelTasks(null);
    }

    boolean hasPermission(StandInPlayer p, java.util.Set<String> granted, String name) {
        return plugins.hasPermission(granted, p.isOp(), name);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split(" ");
        Command cmd = commands.get(parts[0].toLowerCase());
        // An unknown command returns false without telling the sender; a Bukkit server also sends
        // an unknown-command message.
        if (cmd == null) {
            return false;
        }
        try {
            cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            String owner = cmd instanceof PluginCommand pc ? pc.getPlugin().getDescription().getFullName() : "?";
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + parts[0] + "' in plugin " + owner, t);
        }
        return true;
    }

    public String getName() { return "StandIn"; }
    public String getVersion() { return "1.21-standin (MC: 1.21)"; }
    /**
     * Online mode is reported, yet join gives each player the name-derived offline id that Bukkit
     * servers use only in offline mode.
     */
    public boolean getOnlineMode() { return true; }
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public Player getPlayer(UUID id) { return players.get(id); }

    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public StandInWorld getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return plugins; }
    public ServicesManager getServicesManager() { return plugins; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Logger getLogger() { return logger; }
    /**
     * Any size is accepted here; Bukkit throws IllegalArgumentException unless the size is a
     * multiple of 9 from 9 to 54.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inv(owner, size, title); }
    /**
     * A null id is not rejected here, while Bukkit throws IllegalArgumentException for it.
     */
    public PlayerProfile createPlayerProfile(UUID id) { return new Profile(id); }
}
