// Stand-in server: item meta (name, lore, enchantments, flags, data) and its skull form with a profile.
package standin;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public class Meta implements ItemMeta {
    private String name;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Pdc pdc = new Pdc();

    // the meta a fresh stack of this material gets; null for air
    public static ItemMeta of(Material type) {
        // Only PLAYER_HEAD gets skull meta here; Spigot gives it to the other head and skull items
        // too.
        return type == null || type.isAir() ? null : type == Material.PLAYER_HEAD ? new Skull() : new Meta();
    }

    public boolean hasDisplayName() { return name != null; }
    public String getDisplayName() { return name == null ? "" : name; }
    public void setDisplayName(String name) { this.name = name == null || name.isEmpty() ? null : name; }
    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    public boolean hasEnchant(Enchantment e) { return enchants.containsKey(e); }

    /**
     * ignoreLevelRestriction is unused and every level is stored, whereas Spigot refuses levels
     * outside the enchantment's range unless the flag is set.
     */
    public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(e, level), level);
    }

    public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags); }
    public Pdc getPersistentDataContainer() { return pdc; }

    @Override
    public Meta clone() {
        try {
            Meta m = (Meta) super.clone();
            m.lore = getLore();
            m.enchants = new LinkedHashMap<>(enchants);
            m.flags = getItemFlags();
            m.pdc = pdc.copy();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Meta m && m.getClass() == getClass() && Objects.equals(m.name, name) && Objects.equals(m.lore, lore)
                && m.enchants.equals(enchants) && m.flags.equals(flags) && m.pdc.equals(pdc);
    }

    @Override
    public int hashCode() { return Objects.hash(name, lore, enchants, flags, pdc); }

    static final class Skull extends Meta implements SkullMeta {
        private PlayerProfile profile;

        public PlayerProfile getOwnerProfile() { return profile == null ? null : profile.clone(); }
        public void setOwnerProfile(PlayerProfile p) { profile = p == null ? null : p.clone(); }

        @Override
        public Skull clone() {
            Skull s = (Skull) super.clone();
            s.setOwnerProfile(profile);
            return s;
        }

        @Override
        public boolean equals(Object o) { return super.equals(o) && Objects.equals(((Skull) o).profile, profile); }

        @Override
        public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(profile); }
    }
}
