// Stand-in server: entities (a plain one, mobs, dropped items, text displays).
package standin;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {
    StandInWorld world;
    Location location;
    private final EntityType type;
    private final UUID id = UUID.randomUUID();
    private final Pdc pdc = new Pdc();
    private Vector velocity = new Vector();
    private boolean removed, persistent = true;

    StandInEntity(StandInWorld world, Location location, EntityType type) {
        this.world = world;
        this.location = location.clone();
        this.type = type;
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return world; }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public boolean isValid() { return !removed; }
    public boolean isPersistent() { return persistent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public Pdc getPersistentDataContainer() { return pdc; }

    public boolean teleport(Location to) {
        location = to.clone();
        world = (StandInWorld) to.getWorld();
        return true;
    }

    public void remove() {
        removed = true;
        world.entities.remove(this);
    }

    public static class Mob extends StandInEntity implements LivingEntity {
        Mob(StandInWorld world, Location location, EntityType type) {
            super(world, location, type);
        }

        public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    }

    public static final class Dropped extends StandInEntity implements Item {
        private ItemStack stack;
        private int pickupDelay = 10;

        Dropped(StandInWorld world, Location location, ItemStack stack) {
            super(world, location, EntityType.ITEM);
            this.stack = stack;
        }

        public ItemStack getItemStack() { return stack; }
        public int getPickupDelay() { return pickupDelay; }
        public void setPickupDelay(int delay) { pickupDelay = delay; }
    }

    public static final class Text extends StandInEntity implements TextDisplay {
        private String text;
        private Billboard billboard = Billboard.FIXED;
        private boolean shadowed, defaultBackground;
        private Color background = Color.fromARGB(64, 0, 0, 0);

        Text(StandInWorld world, Location location) {
            super(world, location, EntityType.TEXT_DISPLAY);
        }

        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public Billboard getBillboard() { return billboard; }
        public void setBillboard(Billboard billboard) { this.billboard = billboard; }
        public boolean isShadowed() { return shadowed; }
        public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }
        public boolean isDefaultBackground() { return defaultBackground; }
        public void setDefaultBackground(boolean b) { defaultBackground = b; }
        public Color getBackgroundColor() { return background; }
        public void setBackgroundColor(Color color) { background = color; }
    }
}
