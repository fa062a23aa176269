// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    public static final Enchantment EFFICIENCY = of("efficiency");
    public static final Enchantment FORTUNE = of("fortune");
    public static final Enchantment SILK_TOUCH = of("silk_touch");
    public static final Enchantment UNBREAKING = of("unbreaking");

    /**
     * Holds only a key; Spigot reads these from its registry.
     */
    private static Enchantment of(String name) {
        return new Enchantment() {
            public NamespacedKey getKey() { return NamespacedKey.minecraft(name); }
        };
    }
}
