// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    public static final Enchantment EFFICIENCY = of("efficiency", 5);
    public static final Enchantment FORTUNE = of("fortune", 3);
    public static final Enchantment SILK_TOUCH = of("silk_touch", 1);
    public static final Enchantment UNBREAKING = of("unbreaking", 3);

    public abstract int getMaxLevel();

    private static Enchantment of(String name, int max) {
        return new Enchantment() {
            public NamespacedKey getKey() { return NamespacedKey.minecraft(name); }
            public int getMaxLevel() { return max; }
        };
    }
}
