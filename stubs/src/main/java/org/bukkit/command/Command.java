// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private String description = "", usageMessage, permission;
    private List<String> aliases = List.of();

    protected Command(String name) {
        this.name = name;
        usageMessage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getUsage() { return usageMessage; }
    public List<String> getAliases() { return aliases; }
    public String getPermission() { return permission; }
    public Command setDescription(String description) { this.description = description; return this; }
    public Command setUsage(String usage) { usageMessage = usage; return this; }
    public Command setAliases(List<String> aliases) { this.aliases = aliases; return this; }
    public void setPermission(String permission) { this.permission = permission; }

    public boolean testPermission(CommandSender target) {
        if (permission == null || target.hasPermission(permission)) {
            return true;
        }
        target.sendMessage("\u00a7cI'm sorry, but you do not have permission to perform this command. "
                + "Please contact the server administrators if you believe that this is in error.");
        return false;
    }
}
