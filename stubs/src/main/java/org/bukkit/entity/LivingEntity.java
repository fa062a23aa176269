// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;

public interface LivingEntity extends Entity {
    Location getEyeLocation();
}
