// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.command;


public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String name);
    boolean isOp();
    void setOp(boolean value);
}
