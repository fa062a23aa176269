/*
 * Holds one drop rule: a material, an inclusive min..max count per spawner and a price. roll()
 * estimates the total yielded by a stack of spawners, sampling at most 64 of them.
 */
package net.syvotro.smartSpawners.models;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;

public class DropItem {

    private static final int MAX_ROLLS = 64;

    private final Material material;
    private final int min;
    private final int max;
    private final double price;

    public DropItem(Material material, int min, int max, double price) {
        this.material = material;
        // Swapped bounds are reordered and negatives clamped to zero, so (5, -2) gives min 0 and
        // max 5.
        this.min = Math.max(0, Math.min(min, max));
        this.max = Math.max(0, Math.max(min, max));
        this.price = price;
    }

    public Material getMaterial() { return material; }

    public int getMin() { return min; }

    public int getMax() { return max; }

    public double getPrice() { return price; }

    public long roll(long spawners) {
        if (spawners <= 0 || max <= 0) return 0;
        if (min == max) return min * spawners;

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Past 64 spawners the sample average is scaled up: 200 spawners summing 192 over 64 rolls
        // gives round(192 * 200 / 64) = 600.
        int rolls = (int) Math.min(spawners, MAX_ROLLS);

        long sum = 0;
        for (int i = 0; i < rolls; i++)
            sum += random.nextInt(min, max + 1);

        if (rolls == spawners) return sum;
        return Math.round((double) sum * spawners / rolls);
    }
}
