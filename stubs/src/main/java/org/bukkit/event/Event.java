// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }

    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
