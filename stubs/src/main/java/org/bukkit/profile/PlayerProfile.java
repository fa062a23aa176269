// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.profile;

public interface PlayerProfile extends Cloneable {
    PlayerTextures getTextures();
    void setTextures(PlayerTextures textures);
    PlayerProfile clone();
}
