// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends PersistentDataHolder {
    EntityType getType();
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    void setVelocity(Vector velocity);
    boolean isValid();
    void remove();
    void setPersistent(boolean persistent);
}
