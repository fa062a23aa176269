// Stand-in server: inventories (chest menus, the player inventory) and the open inventory view.
package standin;

import java.util.HashMap;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

public class Inv implements Inventory {
    final ItemStack[] items;
    final String title;
    private final InventoryHolder holder;

    Inv(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    // slots addItem may fill
    int storage() { return items.length; }

    public int getSize() { return items.length; }
    public ItemStack getItem(int i) { return items[i]; }
    public void setItem(int i, ItemStack item) { items[i] = item == null || item.getType().isAir() ? null : item.clone(); }
    public ItemStack[] getContents() { return items.clone(); }
    public void clear() { java.util.Arrays.fill(items, null); }
    public InventoryHolder getHolder() { return holder; }

    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            ItemStack item = add[n];
            int rest = item.getAmount(), max = item.getMaxStackSize();
            // first into similar stacks, then into empty slots
            for (int pass = 0; pass < 2 && rest > 0; pass++) {
                for (int i = 0; i < storage() && rest > 0; i++) {
                    ItemStack s = items[i];
                    if (pass == 0 && s != null && s.isSimilar(item) && s.getAmount() < max) {
                        int put = Math.min(rest, max - s.getAmount());
                        s.setAmount(s.getAmount() + put);
                        rest -= put;
                    } else if (pass == 1 && s == null) {
                        ItemStack put = item.clone();
                        put.setAmount(Math.min(rest, max));
                        items[i] = put;
                        rest -= put.getAmount();
                    }
                }
            }
            if (rest > 0) {
                ItemStack l = item.clone();
                l.setAmount(rest);
                left.put(n, l);
            }
        }
        return left;
    }

    static final class Player extends Inv implements PlayerInventory {
        Player(HumanEntity owner) {
            super(owner, 41, "Inventory");
        }

        @Override
        int storage() { return 36; }

        /**
         * The main hand is fixed to slot 0 here, while Spigot uses the player's selected hotbar
         * slot.
         */
        private static int index(EquipmentSlot slot) {
            return switch (slot) {
                case HAND -> 0;
                case OFF_HAND -> 40;
                case FEET -> 36;
                case LEGS -> 37;
                case CHEST -> 38;
                default -> 39;
            };
        }

        public ItemStack getItem(EquipmentSlot slot) {
            ItemStack s = items[index(slot)];
            return s != null ? s : new ItemStack(Material.AIR);
        }

        public void setItem(EquipmentSlot slot, ItemStack item) { setItem(index(slot), item); }
        public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
        public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
        @Override
        public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
    }

    static final class View implements InventoryView {
        private final StandInPlayer player;
        private final Inv top;

        View(StandInPlayer player, Inv top) {
            this.player = player;
            this.top = top;
        }

        public Inventory getTopInventory() { return top; }
        public Inventory getBottomInventory() { return player.getInventory(); }
        public HumanEntity getPlayer() { return player; }
        public String getTitle() { return top.title; }

        /**
         * Any out-of-range slot gives null here; Spigot gives null only for -1 and the outside
         * slot and throws for other bad slots.
         */
        public Inventory getInventory(int raw) {
            return raw < 0 || raw >= top.getSize() + 36 ? null : raw < top.getSize() ? top : getBottomInventory();
        }
    }
}
