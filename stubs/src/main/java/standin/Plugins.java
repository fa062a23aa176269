// Stand-in server: plug-in manager (loading, enabling, events by reflection) and services manager.
package standin;

import java.io.InputStream;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

final class Plugins implements PluginManager, ServicesManager {
    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventHandler info) {
    }

    private final StandInServer server;
    final Map<String, PluginHost> hosts = new LinkedHashMap<>();
    final Map<String, String> perms = new HashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final List<RegisteredServiceProvider<?>> services = new CopyOnWriteArrayList<>();

    Plugins(StandInServer server) {
        this.server = server;
    }

    @SuppressWarnings("unchecked")
    JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("no plugin.yml");
            }
            yml = new Yaml().load(in);
        }
        PluginHost host = new PluginHost(server, new PluginDescriptionFile(String.valueOf(yml.get("name")),
                String.valueOf(yml.get("version")), String.valueOf(yml.get("main"))), loader);
        PluginHost.PENDING.set(host);
        JavaPlugin plugin;
        try {
            plugin = Class.forName(host.description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
        } finally {
            PluginHost.PENDING.remove();
        }
        hosts.put(plugin.getName(), host);
        Constructor<PluginCommand> make = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        make.setAccessible(true);
        Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
        cmds.forEach((name, spec) -> {
            Map<String, Object> s = spec == null ? Map.of() : spec;
            try {
                PluginCommand c = make.newInstance(name, plugin);
                c.setUsage(String.valueOf(s.getOrDefault("usage", "/" + name)));
                c.setPermission((String) s.get("permission"));
                Object a = s.getOrDefault("aliases", List.of());
                List<String> aliases = a instanceof List<?> l ? (List<String>) l : List.of(String.valueOf(a));
                host.commands.put(name.toLowerCase(), c);
                for (String label : aliases) {
                    server.commands.putIfAbsent(label.toLowerCase(), c);
                }
                // The main label replaces any earlier command of that name here, whereas a Bukkit
                // command map keeps the first command registered under a label.
                server.commands.put(name.toLowerCase(), c);
                server.commands.put(plugin.getName().toLowerCase() + ":" + name.toLowerCase(), c);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        Map<String, Map<String, Object>> ps = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
        ps.forEach((name, spec) -> {
            perms.put(name.toLowerCase(), String.valueOf(spec == null ? "op" : spec.getOrDefault("default", "op")));
        });
        // onLoad and the enabling run at once, so each plug-in is enabled before the next one
        // loads; a Bukkit server loads all plug-ins first and then enables them.
        plugin.onLoad();
        enablePlugin(plugin);
        return plugin;
    }

    private PluginHost host(Plugin plugin) { return hosts.get(plugin.getName()); }

    // granted, else the declared default, else ops only (plugin.yml children are not followed)
    boolean hasPermission(Set<String> granted, boolean op, String name) {
        String def = perms.get(name.toLowerCase());
        return granted.contains(name.toLowerCase()) || (def != null ? applies(def, op) : op);
    }

    private static boolean applies(String def, boolean op) {
        return switch (def.toLowerCase().replace(" ", "")) {
            case "true" -> true;
            case "false" -> false;
            // The "!admin" and "notadmin" spellings fall through to the op default here, while
            // Bukkit reads them as not-op.
            case "notop", "!op", "notoperator", "!operator" -> !op;
            default -> op;
        };
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new HashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.isBridge() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, m.getParameterTypes()[0], info));
        }
    }

    @Override
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Handler h : handlers) {
                // A handler here gets every event that is an instance of its parameter type; on
                // Bukkit it gets only events that share that type's handler list.
                if (h.info.priority() != priority || !h.type.isInstance(event)
                        || h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                    continue;
                }
                try {
                    h.method.invoke(h.listener, event);
                } catch (InvocationTargetException e) {
                    h.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                            + h.plugin.getDescription().getFullName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    void enablePlugin(Plugin plugin) {
        PluginHost host = host(plugin);
        if (host.enabled) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        // Unlike on a Bukkit server, no PluginEnableEvent follows the enabling.
        host.enabled = true;
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", t);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        PluginHost host = host(plugin);
        if (!host.enabled) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        // Unlike on a Bukkit server, no PluginDisableEvent is fired.
        host.enabled = false;
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        services.removeIf(r -> r.getPlugin() == plugin);
        handlers.removeIf(h -> h.plugin == plugin);
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Bukkit's services manager calls a ServiceRegisterEvent for each registration; none is
        // called here.
        services.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    public void unregister(Object provider) { services.removeIf(r -> r.getProvider() == provider); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        // the highest priority wins; among equals the first registered
        RegisteredServiceProvider<?> best = null;
        for (RegisteredServiceProvider<?> r : services) {
            if (r.getService() == service && (best == null || r.getPriority().compareTo(best.getPriority()) > 0)) {
                best = r;
            }
        }
        return (RegisteredServiceProvider<T>) best;
    }

    Collection<PluginHost> all() { return hosts.values(); }
}
