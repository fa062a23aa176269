// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit;

public final class Color {
    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha << 24 | red << 16 | green << 8 | blue); }

    @Override
    public boolean equals(Object o) { return o instanceof Color c && c.argb == argb; }

    @Override
    public int hashCode() { return argb; }
}
