// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit;

import java.util.Locale;

public interface Registry<T extends Keyed> {
    Registry<Sound> SOUNDS = new standin.EnumRegistry<>(Sound.class);

    T get(NamespacedKey key);

    default T match(String input) {
        return get(NamespacedKey.fromString(input.toLowerCase(Locale.ROOT).replaceAll("\\s+", "_")));
    }
}
