/*
 * Handles the licensekey command: an admin reloads the configs and triggers a licence check, and
 * one second later the sender is told whether the licence is validated.
 */
package net.syvotro.smartSpawners.commands;

import net.syvotro.smartSpawners.SmartSpawners;
import net.syvotro.smartSpawners.utils.ColorUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandLicenseKey implements CommandExecutor {

    private final SmartSpawners plugin;

    public CommandLicenseKey(SmartSpawners plugin) {
        this.plugin = plugin;
        plugin.getCommand("licensekey").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("smartspawners.admin")) {
            sender.sendMessage(ColorUtil.color("&cYou don't have permission."));
            return true;
        }
        // Configs reload before the check, so the check runs against freshly loaded values.
        plugin.getConfigManager().reloadConfigs();
        plugin.getLicenseManager().checkLicense(false);
        sender.sendMessage(ColorUtil.color("&e[SmartSpawners] &aLicense key reloaded! Checking validation..."));
        // The result is read 20 ticks (one second) later on the main thread, not right after
        // checkLicense returns. The sender then gets either the success line or the licence
        // manager's error message.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (plugin.getLicenseManager().isValidated()) {
                sender.sendMessage(ColorUtil.color("&e[SmartSpawners] &aLicense validated successfully!"));
            } else {
                plugin.getLicenseManager().sendErrorMessage(sender);
            }
        }, 20L);
        // Returning true for every path, including the permission refusal, keeps Bukkit from
        // printing the command's usage text.
        return true;
    }
}
