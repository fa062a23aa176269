// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.command;

public abstract class Command {
    private String usageMessage, permission;

    protected Command(String name) {
        usageMessage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { usageMessage = usage; return this; }
    public void setPermission(String permission) { this.permission = permission; }

    /**
     * Unlike Bukkit, there is no ';' split here: Bukkit passes if any listed node is held.
     */
    public boolean testPermission(CommandSender target) {
        if (permission == null || target.hasPermission(permission)) {
            return true;
        }
        target.sendMessage("\u00a7cI'm sorry, but you do not have permission to perform this command. "
                + "Please contact the server administrators if you believe that this is in error.");
        return false;
    }
}
