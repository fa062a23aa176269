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
    private boolean removed;

    StandInEntity(StandInWorld world, Location location, EntityType type) {
        this.world = world;
        this.location = location.clone();
        this.type = type;
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return world; }
    public void setVelocity(Vector v) { }
    public boolean isValid() { return !removed; }
    public void setPersistent(boolean persistent) { }
    public Pdc getPersistentDataContainer() { return pdc; }

    /**
     * Always succeeds and fires no event; Bukkit fires PlayerTeleportEvent for players and refuses
     * removed entities or ones carrying passengers.
     */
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

        /**
         * Eye height is fixed at 1.62 here, while Bukkit uses each entity's own eye height.
         */
        public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    }

    public static final class Dropped extends StandInEntity implements Item {
        private ItemStack stack;

        Dropped(StandInWorld world, Location location, ItemStack stack) {
            super(world, location, EntityType.ITEM);
            this.stack = stack;
        }

        public ItemStack getItemStack() { return stack; }
        public void setPickupDelay(int delay) { }
    }

    public static final class Text extends StandInEntity implements TextDisplay {
        private String text;

        Text(StandInWorld world, Location location) {
            super(world, location, EntityType.TEXT_DISPLAY);
        }

        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public void setBillboard(Billboard billboard) { }
        public void setShadowed(boolean shadowed) { }
        public void setDefaultBackground(boolean b) { }
        public void setBackgroundColor(Color color) { }
    }
}
