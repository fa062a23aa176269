// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {
    String getText();
    void setText(String text);
    boolean isShadowed();
    void setShadowed(boolean shadow);
    boolean isDefaultBackground();
    void setDefaultBackground(boolean defaultBackground);
    Color getBackgroundColor();
    void setBackgroundColor(Color color);
}
