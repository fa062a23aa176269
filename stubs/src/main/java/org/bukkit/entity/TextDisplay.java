// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {
    String getText();
    void setText(String text);
    void setShadowed(boolean shadow);
    void setDefaultBackground(boolean defaultBackground);
    void setBackgroundColor(Color color);
}
