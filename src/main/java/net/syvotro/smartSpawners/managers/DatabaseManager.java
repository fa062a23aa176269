/*
 * Stores spawners in a SQLite file, with one row per block location in spawners and their stored
 * items as rows in spawner_items linked by id. init must run first: it opens the connection,
 * starts the single writer thread and builds the schema. It also removes duplicate and orphan rows
 * before adding the unique location index that the upsert relies on. loadAll reads on the caller's
 * thread, while save, saveAll and delete queue transactional jobs on the writer thread. close
 * drains that queue before closing the shared connection, and writes submitted afterwards are
 * dropped.
 */
package net.syvotro.smartSpawners.managers;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.syvotro.smartSpawners.SmartSpawners;
import net.syvotro.smartSpawners.models.SmartSpawner;
import net.syvotro.smartSpawners.models.SpawnerKey;

import org.bukkit.Material;

/**
 * Embedded SQLite persistence. All writes go through a single worker thread,
 * and every write runs in a transaction.
 */
public class DatabaseManager {

    /** Immutable copy of the persisted fields of a spawner. */
    public record Snapshot(SpawnerKey key, String typeId, int amount, UUID owner, long xp,
                           Map<Material, Long> items) {
        /**
         * Items are copied into a new EnumMap, so the queued write sees the contents as they were
         * at call time, not the live map.
         */
        public static Snapshot of(SmartSpawner s) {
            Map<Material, Long> items = new EnumMap<>(Material.class);
            items.putAll(s.getStoredItems());
            return new Snapshot(s.getKey(), s.getTypeId(), s.getAmount(), s.getOwner(), s.getStoredXp(), items);
        }
    }

    private final SmartSpawners plugin;
    /**
     * This single connection is shared by loadAll on the caller's thread and by jobs on the writer
     * thread.
     */
    private Connection connection;
    private ExecutorService executor;

    public DatabaseManager(SmartSpawners plugin) {
        this.plugin = plugin;
    }

    /** Opens (and creates if missing) the database file and its schema. */
    public void init() throws SQLException {
        File dbFile = new File(plugin.getDataFolder(), "database.db");
        dbFile.getParentFile().mkdirs();

        try {
            // Loading the driver class up front reports a missing SQLite library as an
            // SQLException.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new SQLException("SQLite driver not found", e);
        }

        connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
        // One thread runs writes one at a time in submission order; as a daemon it does not hold
        // the JVM open.
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "SmartSpawners-Database");
            t.setDaemon(true);
            return t;
        });

        try (Statement stmt = connection.createStatement()) {
            stmt.execute("PRAGMA journal_mode = WAL;");
            stmt.execute("PRAGMA synchronous = NORMAL;");
            // SQLite enforces foreign keys only when this is on, and only for this connection, so
            // ON DELETE CASCADE depends on it.
            stmt.execute("PRAGMA foreign_keys = ON;");
            stmt.execute("CREATE TABLE IF NOT EXISTS spawners ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "world TEXT NOT NULL,"
                + "x INTEGER NOT NULL,"
                + "y INTEGER NOT NULL,"
                + "z INTEGER NOT NULL,"
                + "type_id TEXT NOT NULL,"
                + "amount INTEGER NOT NULL,"
                + "owner TEXT NOT NULL,"
                + "stored_xp INTEGER NOT NULL DEFAULT 0);");
            stmt.execute("CREATE TABLE IF NOT EXISTS spawner_items ("
                + "spawner_id INTEGER,"
                + "material TEXT NOT NULL,"
                + "amount INTEGER NOT NULL,"
                + "FOREIGN KEY(spawner_id) REFERENCES spawners(id) ON DELETE CASCADE);");

            // Drop duplicated rows for the same block, keeping the newest one
            String duplicates = "FROM spawners WHERE id NOT IN "
                + "(SELECT MAX(id) FROM spawners GROUP BY world, x, y, z)";
            int removed;
            // Rows sharing coordinates keep only the highest id. For example, ids 3 and 7 at one
            // block count 1 duplicate, and id 3 is deleted.
            try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) " + duplicates + ";")) {
                removed = rs.next() ? rs.getInt(1) : 0;
            }
            if (removed > 0) {
                stmt.executeUpdate("DELETE " + duplicates + ";");
                plugin.getLogger().warning("Removed " + removed + " duplicated spawner rows from the database.");
            }
            // Item rows whose spawner row no longer exists are removed.
            stmt.executeUpdate("DELETE FROM spawner_items WHERE spawner_id NOT IN (SELECT id FROM spawners);");

            // The unique index is created after the cleanup because it cannot be built while
            // duplicates remain, and ON CONFLICT(world, x, y, z) in saveAll needs it.
            stmt.execute("CREATE UNIQUE INDEX IF NOT EXISTS idx_spawners_location ON spawners(world, x, y, z);");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_spawner_items_spawner ON spawner_items(spawner_id);");
        }
    }

    /** Loads every persisted spawner. */
    public List<SmartSpawner> loadAll() {
        List<SmartSpawner> result = new ArrayList<>();
        // Items are read first and grouped by spawner id; unknown material names are dropped and
        // repeated materials are summed.
        Map<Integer, Map<Material, Long>> itemsById = new HashMap<>();
        try (Statement stmt = connection.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("SELECT spawner_id, material, amount FROM spawner_items;")) {
                while (rs.next()) {
                    Material mat = Material.matchMaterial(rs.getString("material"));
                    if (mat == null) continue;
                    itemsById.computeIfAbsent(rs.getInt("spawner_id"), k -> new EnumMap<>(Material.class))
                        .merge(mat, rs.getLong("amount"), Long::sum);
                }
            }
            try (ResultSet rs = stmt.executeQuery("SELECT * FROM spawners;")) {
                while (rs.next()) {
                    int id = rs.getInt("id");
                    SpawnerKey key = new SpawnerKey(rs.getString("world"),
                        rs.getInt("x"), rs.getInt("y"), rs.getInt("z"));
                    UUID owner;
                    try {
                        owner = UUID.fromString(rs.getString("owner"));
                    } catch (IllegalArgumentException e) {
                        // An unreadable owner string is replaced with NO_OWNER rather than failing
                        // the whole load.
                        owner = SmartSpawner.NO_OWNER;
                    }
                    // Spawners without item rows get null from itemsById, which is passed to the
                    // constructor as is.
                    result.add(new SmartSpawner(key, rs.getString("type_id"),
                        rs.getInt("amount"), owner, rs.getLong("stored_xp"), itemsById.get(id)));
                }
            }
        } catch (SQLException e) {
            // On error, the spawners read before the failure are still returned.
            plugin.getLogger().log(Level.SEVERE, "Failed to load spawners from the database", e);
        }
        return result;
    }

    /** Persists a single spawner. */
    public void save(Snapshot snapshot) {
        saveAll(List.of(snapshot));
    }

    /** Persists many spawners in one transaction. */
    public void saveAll(List<Snapshot> snapshots) {
        // An empty list queues no job at all.
        if (snapshots.isEmpty()) return;
        submit(() -> {
            String upsert = "INSERT INTO spawners (world, x, y, z, type_id, amount, owner, stored_xp)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                + " ON CONFLICT(world, x, y, z) DO UPDATE SET type_id = excluded.type_id,"
                + " amount = excluded.amount, owner = excluded.owner, stored_xp = excluded.stored_xp;";
            String selectId = "SELECT id FROM spawners WHERE world = ? AND x = ? AND y = ? AND z = ?;";
            String deleteItems = "DELETE FROM spawner_items WHERE spawner_id = ?;";
            String insertItem = "INSERT INTO spawner_items (spawner_id, material, amount) VALUES (?, ?, ?);";

            // The whole batch shares one transaction, so an SQLException on any snapshot rolls
            // back all of them.
            inTransaction(() -> {
                try (PreparedStatement psUpsert = connection.prepareStatement(upsert);
                     PreparedStatement psSelect = connection.prepareStatement(selectId);
                     PreparedStatement psDelete = connection.prepareStatement(deleteItems);
                     PreparedStatement psInsert = connection.prepareStatement(insertItem)) {
                    for (Snapshot s : snapshots) {
                        psUpsert.setString(1, s.key().world());
                        psUpsert.setInt(2, s.key().x());
                        psUpsert.setInt(3, s.key().y());
                        psUpsert.setInt(4, s.key().z());
                        psUpsert.setString(5, s.typeId());
                        psUpsert.setInt(6, s.amount());
                        psUpsert.setString(7, s.owner().toString());
                        psUpsert.setLong(8, s.xp());
                        // On conflict the existing row is updated and keeps its id, so the id is
                        // looked up afterwards instead of taken from generated keys.
                        psUpsert.executeUpdate();

                        setKey(psSelect, s.key());
                        int id;
                        try (ResultSet rs = psSelect.executeQuery()) {
                            // If no row is found, that snapshot's items are skipped.
                            if (!rs.next()) continue;
                            id = rs.getInt(1);
                        }

                        // Stored items are replaced wholesale, so a snapshot with an empty item
                        // map leaves no item rows.
                        psDelete.setInt(1, id);
                        psDelete.executeUpdate();

                        for (Map.Entry<Material, Long> entry : s.items().entrySet()) {
                            psInsert.setInt(1, id);
                            psInsert.setString(2, entry.getKey().name());
                            psInsert.setLong(3, entry.getValue());
                            psInsert.addBatch();
                        }
                        psInsert.executeBatch();
                    }
                }
            });
        });
    }

    /** Removes a spawner and its stored items. */
    public void delete(SpawnerKey key) {
        // Items are deleted explicitly before the spawner row, removing them even without the
        // cascade.
        submit(() -> inTransaction(() -> {
            try (PreparedStatement psItems = connection.prepareStatement(
                     "DELETE FROM spawner_items WHERE spawner_id IN "
                         + "(SELECT id FROM spawners WHERE world = ? AND x = ? AND y = ? AND z = ?);");
                 PreparedStatement psSpawner = connection.prepareStatement(
                     "DELETE FROM spawners WHERE world = ? AND x = ? AND y = ? AND z = ?;")) {
                setKey(psItems, key);
                psItems.executeUpdate();
                setKey(psSpawner, key);
                psSpawner.executeUpdate();
            }
        }));
    }

    /** Flushes every pending write and closes the connection. */
    public void close() {
        if (executor != null) {
            // shutdown refuses new jobs but still runs the queued ones, so pending saves are
            // flushed.
            executor.shutdown();
            try {
                // After a timeout the connection is still closed below, which can make unfinished
                // writes fail.
                if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                    plugin.getLogger().severe("Timed out waiting for database writes to finish!");
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and closing goes ahead.
                Thread.currentThread().interrupt();
            }
        }
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to close the database", e);
        }
    }

    private void setKey(PreparedStatement ps, SpawnerKey key) throws SQLException {
        ps.setString(1, key.world());
        ps.setInt(2, key.x());
        ps.setInt(3, key.y());
        ps.setInt(4, key.z());
    }

    private void submit(Runnable task) {
        // Before init or after close, the job is dropped without any log message.
        if (executor == null || executor.isShutdown()) return;
        executor.execute(task);
    }

    private void inTransaction(SqlWork work) {
        try {
            // Autocommit is turned off so every statement in work commits or rolls back together;
            // the finally block turns it back on for plain statements such as those in loadAll.
            connection.setAutoCommit(false);
            work.run();
            connection.commit();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Database write failed", e);
            try {
                connection.rollback();
            } catch (SQLException ignored) {
            }
        } finally {
            try {
                connection.setAutoCommit(true);
            } catch (SQLException ignored) {
            }
        }
    }

    /**
     * Runnable cannot throw checked exceptions; this lets transaction bodies throw SQLException
     * for inTransaction to roll back.
     */
    @FunctionalInterface
    private interface SqlWork {
        void run() throws SQLException;
    }
}
