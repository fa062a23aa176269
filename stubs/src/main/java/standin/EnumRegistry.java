// Stand-in server: a registry over an enum of keyed constants.
package standin;

import org.bukkit.*;

public final class EnumRegistry<T extends Enum<T> & Keyed> implements Registry<T> {
    private final Class<T> type;

    public EnumRegistry(Class<T> type) {
        this.type = type;
    }

    public T get(NamespacedKey key) {
        for (T t : type.getEnumConstants()) {
            if (t.getKey().equals(key)) {
                return t;
            }
        }
        return null;
    }
}
