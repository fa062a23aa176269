// Stand-in for the Spigot 1.21 API: only the members the plug-in calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    // blocks (a max stack of 0: no item)
    AIR(0, true), CAVE_AIR(0, true), VOID_AIR(0, true), WATER(0, true), LAVA(0, true), FIRE(0, true),
    CARROTS(0, true), POTATOES(0, true), REDSTONE_WIRE(0, true), TRIPWIRE(0, true), WALL_TORCH(0, true),
    OAK_WALL_SIGN(0, true), PLAYER_WALL_HEAD(0, true),
    STONE, DIRT, GRASS_BLOCK, COBBLESTONE, SAND, GRAVEL, BEDROCK, OBSIDIAN, OAK_LOG, OAK_PLANKS, GLASS, TNT,
    SPAWNER, CHEST, TRAPPED_CHEST, ENDER_CHEST, BARRIER, HOPPER, FURNACE, CRAFTING_TABLE, BOOKSHELF, TORCH, BEACON,
    SPONGE, WET_SPONGE, SLIME_BLOCK, MAGMA_BLOCK, NETHERRACK, SOUL_SAND, END_STONE, PUMPKIN, MELON, CACTUS,
    SUGAR_CANE, COBWEB, KELP, POPPY, DANDELION, WITHER_ROSE, RED_MUSHROOM, BROWN_MUSHROOM, WHITE_WOOL,
    IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, REDSTONE_BLOCK, COAL_BLOCK, IRON_ORE, GOLD_ORE, COAL_ORE,
    GLASS_PANE, WHITE_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE,
    LIGHT_BLUE_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, PINK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE, CYAN_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE,
    BLUE_STAINED_GLASS_PANE, BROWN_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE, PLAYER_HEAD, ZOMBIE_HEAD, SKELETON_SKULL, WITHER_SKELETON_SKULL, CREEPER_HEAD,
    SUNFLOWER, OAK_SIGN(16, true), WHITE_BANNER(16, true),
    // items only
    ARROW(64), PAPER(64), BOOK(64), EXPERIENCE_BOTTLE(64), GOLD_INGOT(64), IRON_INGOT(64), COPPER_INGOT(64),
    NETHERITE_INGOT(64), NETHERITE_SCRAP(64), RAW_IRON(64), RAW_GOLD(64), RAW_COPPER(64), GOLD_NUGGET(64),
    IRON_NUGGET(64), EMERALD(64), DIAMOND(64), COAL(64), CHARCOAL(64), LAPIS_LAZULI(64), QUARTZ(64), AMETHYST_SHARD(64),
    REDSTONE(64), GLOWSTONE_DUST(64), SUGAR(64), STICK(64), FLINT(64), CLAY_BALL(64), BRICK(64), WHEAT(64),
    ROTTEN_FLESH(64), BONE(64), BONE_MEAL(64), STRING(64), SPIDER_EYE(64), GUNPOWDER(64), BLAZE_ROD(64),
    BLAZE_POWDER(64), MAGMA_CREAM(64), GHAST_TEAR(64), SLIME_BALL(64), LEATHER(64), RABBIT_HIDE(64),
    RABBIT_FOOT(64), FEATHER(64), INK_SAC(64), GLOW_INK_SAC(64), PRISMARINE_SHARD(64),
    PRISMARINE_CRYSTALS(64), NAUTILUS_SHELL(64), HEART_OF_THE_SEA(64), SHULKER_SHELL(64), PHANTOM_MEMBRANE(64),
    NETHER_STAR(64), ECHO_SHARD(64), HONEYCOMB(64), ENDER_EYE(64),
    BEEF(64), PORKCHOP(64), CHICKEN(64), MUTTON(64), RABBIT(64), COD(64), SALMON(64), TROPICAL_FISH(64),
    PUFFERFISH(64), COOKED_BEEF(64), COOKED_PORKCHOP(64), COOKED_CHICKEN(64), APPLE(64), GOLDEN_APPLE(64), BREAD(64),
    CARROT(64), GOLDEN_CARROT(64), POTATO(64), POISONOUS_POTATO(64), MELON_SLICE(64), GLASS_BOTTLE(64), NAME_TAG(64),
    COMPASS(64), CLOCK(64),
    ENDER_PEARL(16), EGG(16), SNOWBALL(16), BUCKET(16), HONEY_BOTTLE(16), ARMOR_STAND(16), WRITTEN_BOOK(16),
    WOODEN_PICKAXE(1), STONE_PICKAXE(1), IRON_PICKAXE(1), GOLDEN_PICKAXE(1), DIAMOND_PICKAXE(1), NETHERITE_PICKAXE(1),
    IRON_SWORD(1), DIAMOND_SWORD(1), NETHERITE_SWORD(1), BOW(1), SHEARS(1), FISHING_ROD(1),
    WATER_BUCKET(1), LAVA_BUCKET(1), SADDLE(1), ENCHANTED_BOOK(1), WRITABLE_BOOK(1), POTION(1), TOTEM_OF_UNDYING(1);

    private final int maxStack;
    private final boolean block;

    Material() {
        this(64, true);
    }

    Material(int maxStack) {
        this(maxStack, false);
    }

    // a max stack of 0 marks a block that is no item
    Material(int maxStack, boolean block) {
        this.maxStack = maxStack;
        this.block = block;
    }

    public boolean isItem() { return maxStack > 0; }
    public boolean isBlock() { return block; }
    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    public int getMaxStackSize() { return maxStack == 0 ? 64 : maxStack; }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        // This stub trims the name, strips a minecraft: prefix in any case and turns hyphens into
        // underscores. Bukkit strips the prefix only in lower case, turns only whitespace into
        // underscores and then drops every other non-word character. So names like " stone" or
        // "oak-log" find nothing there, while this stub gives STONE and OAK_LOG.
        String s = name.trim();
        if (s.regionMatches(true, 0, "minecraft:", 0, 10)) {
            s = s.substring(10);
        }
        return getMaterial(s.toUpperCase(Locale.ROOT).replaceAll("[\\s-]+", "_").replaceAll("\\W", ""));
    }
}
