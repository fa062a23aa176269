// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);
    void unregister(Object provider);
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
