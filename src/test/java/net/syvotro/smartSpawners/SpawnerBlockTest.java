/*
 * Exercises a spawner block from the player's side. It covers placing items made by the give
 * command, stacking by right-click or within a merge radius, breaking with silk touch, nosilk or a
 * creative double break, ownership, explosions, and the conversion of natural spawners found in
 * loaded chunks. Each test changes the config through setting, which reloads, and then drives the
 * test player and world. Results are read from the spawner manager, the block state, and the
 * spawner items decoded by the item factory.
 */
package net.syvotro.smartSpawners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.syvotro.smartSpawners.managers.SpawnerItemFactory;
import net.syvotro.smartSpawners.models.SmartSpawner;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInWorld;

/** Placing, stacking, breaking, explosions and natural spawners. */
class SpawnerBlockTest extends PluginTest {

    /**
     * Placed spawners in these tests sit at y 64, the same height the base class's place helper
     * uses.
     */
    private Block at(int x, int z) {
        return world.getBlockAt(x, 64, z);
    }

    /**
     * Decodes the main-hand item. The tests treat a null result as not a spawner item, as the
     * dropped-item check below does.
     */
    private SpawnerItemFactory.SpawnerItem held(StandInPlayer player) {
        return plugin.getItemFactory().read(player.getInventory().getItemInMainHand());
    }

    @Test
    void placingMakesASmartSpawnerShowingItsMob() {
        SmartSpawner spawner = place(steve, "zombie", 2, 3, 3);
        assertEquals(2, spawner.getAmount());
        assertEquals(steve.getUniqueId(), spawner.getOwner());
        // The block state must name the mob, so the block itself shows a zombie.
        assertEquals(EntityType.ZOMBIE, ((CreatureSpawner) at(3, 3).getState()).getSpawnedType());
        // The give amount becomes the count inside one item, so a single placement empties the
        // hand.
        assertEquals(Material.AIR, steve.getInventory().getItemInMainHand().getType());
    }

    @Test
    void anItemOfAnUnknownTypeIsRefused() {
        // The item is made while SPIDER still exists, then the type is deleted and reloaded, so
        // the item outlives its type.
        hold(steve, "spider", 1);
        setting("spawners.yml", "Spawners.SPIDER", null);
        assertFalse(steve.placeHeld(at(3, 3)));
        assertEquals(Material.AIR, at(3, 3).getType());
        assertTrue(any(steve.messages(), "This spawner type does not exist."));
        // The refused item stays in hand with its amount untouched.
        assertEquals(1, steve.getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void rightClickWithAMatchingItemStacksAndAWrongTypeIsRefused() {
        SmartSpawner spawner = place(steve, "zombie", 1, 3, 3);
        // Four zombie spawners sit in one held item, and right-clicking the block adds all of
        // them: 1 + 4 = 5.
        hold(steve, "zombie", 4);
        steve.rightClick(at(3, 3));
        assertEquals(5, spawner.getAmount());
        assertEquals(Material.AIR, steve.getInventory().getItemInMainHand().getType());
        assertTrue(any(steve.actionBars(), "+4 spawner(s) (total 5)"));

        // A skeleton item leaves the count at 5 and the hand unchanged.
        hold(steve, "skeleton", 1);
        steve.rightClick(at(3, 3));
        assertEquals(5, spawner.getAmount());
        assertTrue(any(steve.messages(), "That spawner is of another type."));
    }

    @Test
    void theStackLimitSendsBackWhatDoesNotFitWithItsStorage() {
        // With a limit of 5, a source stack of 4 and a target of 3, only 5 − 3 = 2 fit, so 2 of
        // the 4 must come back.
        setting("max-spawners-per-stack", 5);
        setting("spawners.yml", "Spawners.ZOMBIE.time", 1);
        SmartSpawner source = place(steve, "zombie", 4, 3, 3);
        // Forty ticks at time 1 fill the source with two rounds of drops and XP for the broken
        // item to carry.
        server.tick(40);
        steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_PICKAXE));
        steve.getInventory().getItemInMainHand().addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        assertTrue(steve.breakBlock(at(3, 3)));
        // The pickaxe fills the main hand, slot 0 as in hold, so the broken item lands in slot 1.
        ItemStack broken = steve.getInventory().getItem(1);
        SpawnerItemFactory.SpawnerItem data = plugin.getItemFactory().read(broken);
        assertEquals(4, data.amount());
        assertEquals(source.getStoredXp(), data.xp());
        assertTrue(data.hasStorage());

        SmartSpawner target = place(steve, "zombie", 3, 6, 6);
        steve.getInventory().clear();
        steve.getInventory().setItemInMainHand(broken);
        // On a partial fit the storage is not merged: the target's XP stays as it was, and the
        // returned item keeps all of the source's XP and items.
        long xp = target.getStoredXp();
        steve.rightClick(at(6, 6));
        assertEquals(5, target.getAmount());
        assertEquals(xp, target.getStoredXp());
        assertTrue(any(steve.messages(), "Only 2 fitted, the stack is full (5)."));
        SpawnerItemFactory.SpawnerItem back = plugin.getItemFactory().read(steve.getInventory().getItem(0));
        assertEquals(2, back.amount());
        assertEquals(data.xp(), back.xp());
        assertEquals(data.items(), back.items());

        // A full stack takes nothing.
        steve.getInventory().setItemInMainHand(steve.getInventory().getItem(0));
        steve.rightClick(at(6, 6));
        assertTrue(any(steve.messages(), "This stack is full (5)."));
        assertEquals(2, held(steve).amount());
        // Once it fits, the item's storage joins the stack.
        setting("max-spawners-per-stack", 10);
        // With room for 10, both remaining spawners fit (5 + 2 = 7), and this time the item's XP
        // adds to the target's.
        steve.rightClick(at(6, 6));
        assertEquals(7, target.getAmount());
        assertEquals(xp + data.xp(), target.getStoredXp());
    }

    @Test
    void placingWithinMergeRadiusJoinsTheStackWithItsStorage() {
        // A radius of 3 reaches from x 3 to x 5, a distance of 2, but not to x 9, a distance of 6.
        setting("merge-radius", 3);
        SmartSpawner spawner = place(steve, "zombie", 1, 3, 3);
        // place returns null because no record is made at 5, 3. The two spawners join the stack at
        // 3, 3 (1 + 2 = 3), and the block stays air.
        assertNull(place(steve, "zombie", 2, 5, 3));
        assertEquals(Material.AIR, at(5, 3).getType());
        assertEquals(3, spawner.getAmount());
        // Other types and stacks out of reach are placed on their own.
        assertNotNull(place(steve, "skeleton", 1, 4, 3));
        assertNotNull(place(steve, "zombie", 1, 9, 3));
    }

    @Test
    void breakingNeedsSilkTouchAndGivesTheWholeStack() {
        place(steve, "zombie", 3, 3, 3);
        steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_PICKAXE));
        // A pickaxe without silk touch is refused and the block stays.
        assertFalse(steve.breakBlock(at(3, 3)));
        assertTrue(any(steve.messages(), "You need a silk touch tool to break this spawner."));

        // smartspawners.nosilk lets a player break without it.
        steve.grant("smartspawners.nosilk");
        assertTrue(steve.breakBlock(at(3, 3)));
        assertEquals(Material.AIR, at(3, 3).getType());
        assertNull(plugin.getSpawnerManager().getSpawner(at(3, 3)));
        // The whole stack of 3 comes back as one item in slot 1, beside the pickaxe in slot 0.
        assertEquals(3, plugin.getItemFactory().read(steve.getInventory().getItem(1)).amount());

        // With drop-to-inventory off the item drops on the ground.
        setting("drop-to-inventory", false);
        // The earlier break cleared the block, so a fresh spawner can be placed on the same spot
        // after the reload.
        place(steve, "zombie", 1, 3, 3);
        steve.breakBlock(at(3, 3));
        assertTrue(world.getEntities().stream().anyMatch(e -> e instanceof org.bukkit.entity.Item i
                && plugin.getItemFactory().read(i.getItemStack()) != null));
    }

    @Test
    void aCreativeBreakIsConfirmedByBreakingTwice() {
        place(steve, "zombie", 1, 3, 3);
        steve.setGameMode(GameMode.CREATIVE);
        // The first creative break only asks for confirmation. The second succeeds, and the item
        // lands in slot 0 because the hand is empty after placing.
        assertFalse(steve.breakBlock(at(3, 3)));
        assertTrue(any(steve.messages(), "Break the spawner again to confirm."));
        assertTrue(steve.breakBlock(at(3, 3)));
        assertNotNull(plugin.getItemFactory().read(steve.getInventory().getItem(0)));
    }

    @Test
    void ownershipKeepsOthersOutButNotAdmins() {
        setting("ownership-enabled", true);
        place(steve, "zombie", 1, 3, 3);
        StandInPlayer alex = server.join("Alex");
        alex.grant("smartspawners.nosilk");
        // Alex has nosilk, so the refused break can only come from ownership.
        assertFalse(alex.breakBlock(at(3, 3)));
        alex.rightClick(at(3, 3));
        assertTrue(any(alex.messages(), "This spawner is not yours."));
        // The GUI must not open for a non-owner, while an op opens it without being the owner.
        assertFalse(alex.getOpenInventory().getTopInventory().getHolder()
                instanceof net.syvotro.smartSpawners.gui.SpawnerGUIHolder);
        StandInPlayer admin = server.join("Admin");
        admin.setOp(true);
        admin.rightClick(at(3, 3));
        assertTrue(admin.getOpenInventory().getTopInventory().getHolder()
                instanceof net.syvotro.smartSpawners.gui.SpawnerGUIHolder);
    }

    @Test
    void explosionsSpareSpawnersUnlessTheyMayBlowUp() {
        place(steve, "zombie", 1, 3, 3);
        at(4, 3).setType(Material.STONE);
        // The block list is an ArrayList so that blocks can be taken out of it. The spawner must
        // be kept while the stone is destroyed.
        world.explode(new Location(world, 3, 64, 4), new ArrayList<>(List.of(at(3, 3), at(4, 3))));
        assertEquals(Material.SPAWNER, at(3, 3).getType());
        assertEquals(Material.AIR, at(4, 3).getType());

        setting("can-spawner-blow-up", true);
        // With blowing up allowed, this second explosion destroys the spawner and its record.
        world.explodeBlock(at(5, 5), new ArrayList<>(List.of(at(3, 3))));
        assertEquals(Material.AIR, at(3, 3).getType());
        assertNull(plugin.getSpawnerManager().getSpawner(at(3, 3)));
    }

    @Test
    void naturalSpawnersConvertOnChunkLoadUnlessTheirWorldIsDisabled() {
        // The list says Nether while the world is created as nether, so the test expects the world
        // check to ignore case.
        setting("natural-spawners.disabled-worlds", List.of("Nether"));
        Block natural = naturalSpawner(world, 85, 85);
        StandInWorld nether = server.createWorld("nether");
        Block other = naturalSpawner(nether, 85, 85);
        // Block 85, 85 lies in chunk 5, 5, because 85 / 16 = 5 (blocks 80 to 95). Loading that
        // chunk is what converts it.
        world.loadChunk(5, 5);
        nether.loadChunk(5, 5);
        SmartSpawner converted = plugin.getSpawnerManager().getSpawner(natural);
        assertEquals("ZOMBIE", converted.getTypeId());
        assertEquals(1, converted.getAmount());
        // A converted natural spawner has no owner.
        assertFalse(converted.hasOwner());
        assertNull(plugin.getSpawnerManager().getSpawner(other));
        // A natural spawner keeps spawning mobs; a smart one spawns none and waits its vanilla delay again.
        assertTrue(nether.trySpawn(other));
        assertFalse(world.trySpawn(natural));
        server.tick();
        // The range of 200 to 800 ticks is the vanilla spawner's default minimum and maximum
        // delay.
        int delay = ((CreatureSpawner) natural.getState()).getDelay();
        assertTrue(delay >= 200 && delay <= 800, "delay " + delay);
    }

    @Test
    void withConversionOffNaturalSpawnersStayUntilUsedWithItOn() {
        setting("convert-natural-spawners", false);
        Block natural = naturalSpawner(world, 40, 40);
        world.loadChunk(2, 2);
        // With conversion off, the spawner spawns normally and gets no record.
        assertTrue(world.trySpawn(natural));
        assertNull(plugin.getSpawnerManager().getSpawner(natural));

        setting("convert-natural-spawners", true);
        // Once conversion is on again, a right-click converts it, without the chunk being loaded
        // again.
        steve.rightClick(natural);
        assertNotNull(plugin.getSpawnerManager().getSpawner(natural));
    }

    @Test
    void naturalSpawnersInChunksLoadedBeforeTheStartConvertAtTheStart() {
        // The spawner is made and its chunk loaded inside the restart step, which runs before the
        // plug-in loads, so only the conversion at enable can pick it up.
        restart(() -> {
            naturalSpawner(world, 40, 40);
            world.loadChunk(2, 2);
        });
        // This is the block naturalSpawner made at x 40, y 40, z 40.
        assertNotNull(plugin.getSpawnerManager().getSpawner(world.getBlockAt(40, 40, 40)));
    }

    /**
     * Builds a plain zombie spawner at y 40. update writes the spawned type back to the block, so
     * later getState calls see it.
     */
    private static Block naturalSpawner(StandInWorld in, int x, int z) {
        Block b = in.getBlockAt(x, 40, z);
        b.setType(Material.SPAWNER);
        CreatureSpawner state = (CreatureSpawner) b.getState();
        state.setSpawnedType(EntityType.ZOMBIE);
        state.update();
        return b;
    }
}
