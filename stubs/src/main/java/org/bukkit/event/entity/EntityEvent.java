// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public abstract class EntityEvent extends Event {
    public EntityEvent(Entity what) {
    }
}
