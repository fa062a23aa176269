// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.scheduler;


public interface BukkitTask {
    void cancel();
}
