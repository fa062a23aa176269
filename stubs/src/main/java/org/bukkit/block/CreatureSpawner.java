// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public interface CreatureSpawner extends BlockState {
    EntityType getSpawnedType();
    void setSpawnedType(EntityType type);
    int getDelay();
    void setDelay(int delay);
    int getMinSpawnDelay();
    int getMaxSpawnDelay();
}
