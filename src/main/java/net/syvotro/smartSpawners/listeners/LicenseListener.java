/*
 * Warns about an unvalidated licence when a player joins. Admins are warned at once, and two
 * seconds later every online player is warned if the licence is still not validated.
 */
package net.syvotro.smartSpawners.listeners;

import net.syvotro.smartSpawners.SmartSpawners;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class LicenseListener implements Listener {

    private final SmartSpawners plugin;

    public LicenseListener(SmartSpawners plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getLicenseManager().isValidated()) {
            if (player.hasPermission("smartspawners.admin")) {
                plugin.getLicenseManager().sendErrorMessage(player);
            }
            // 40 ticks is two seconds. Each join while unvalidated schedules its own broadcast,
            // and an admin who joins gets the message a second time here.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!plugin.getLicenseManager().isValidated()) {
                    for (Player online : Bukkit.getOnlinePlayers()) {
                        plugin.getLicenseManager().sendErrorMessage(online);
                    }
                }
            }, 40L);
        }
    }
}
