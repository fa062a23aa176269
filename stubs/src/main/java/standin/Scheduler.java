// Stand-in server: tick-driven scheduler; async tasks run on background threads when due.
package standin;

import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class Scheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-async");
        t.setDaemon(true);
        return t;
    });
    private long now;
    private int ids;

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable run;
        final boolean sync;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable run, boolean sync, long delay, long period) {
            this.id = ++ids;
            this.owner = owner;
            this.run = run;
            this.sync = sync;
            this.due = now + Math.max(1, delay);
            this.period = period;
        }

        public void cancel() {
            cancelled = true;
            synchronized (Scheduler.this) {
                tasks.remove(this);
            }
        }

        void execute() {
            try {
                run.run();
            } catch (Throwable t) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName()
                        + " generated an exception", t);
            }
        }
    }

    private synchronized BukkitTask add(Plugin plugin, Runnable run, boolean sync, long delay, long period) {
        if (plugin == null || run == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        Task t = new Task(plugin, run, sync, delay, period);
        tasks.add(t);
        return t;
    }

    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            now++;
            for (Task t : tasks) {
                if (t.due <= now) {
                    due.add(t);
                }
            }
            due.sort(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
            for (Task t : due) {
                if (t.period > 0) {
                    t.due = now + t.period;
                } else {
                    tasks.remove(t);
                }
            }
        }
        for (Task t : due) {
            if (!t.cancelled) {
                if (t.sync) {
                    t.execute();
                } else {
                    async.execute(t::execute);
                }
            }
        }
    }

    public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, true, 0, -1); }
    public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, true, delay, -1); }
    /**
     * Any period below one, -1 included, becomes one here for this and the asynchronous timer, so
     * the task repeats every tick; a Bukkit scheduler turns 0 into 1 but -1 or less into a single
     * run.
     */
    public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, true, delay, Math.max(1, period)); }
    public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return add(p, r, false, delay, Math.max(1, period)); }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> (plugin == null || t.owner == plugin) && (t.cancelled = true));
    }
}
