// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {
    PlayerProfile getOwnerProfile();
    void setOwnerProfile(PlayerProfile profile);
    @Override
    SkullMeta clone();
}
