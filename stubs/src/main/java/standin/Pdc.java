// Stand-in server: a persistent data container (values kept as their primitive type).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class Pdc implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> map = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // The value is cast straight to the primitive type; Spigot converts it with the type's
        // toPrimitive, which a custom type needs.
        map.put(key, type.getPrimitiveType().cast(java.util.Objects.requireNonNull(value, "value")));
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getPrimitiveType().isInstance(map.get(key)); }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = map.get(key);
        if (v != null && !type.getPrimitiveType().isInstance(v)) {
            throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName()
                    + ") cannot store " + type.getPrimitiveType().getSimpleName());
        }
        return type.getComplexType().cast(v);
    }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C def) {
        C v = get(key, type);
        return v != null ? v : def;
    }

    Pdc copy() {
        Pdc p = new Pdc();
        p.map.putAll(map);
        return p;
    }

    @Override
    public boolean equals(Object o) { return o instanceof Pdc p && p.map.equals(map); }

    @Override
    public int hashCode() { return map.hashCode(); }
}
