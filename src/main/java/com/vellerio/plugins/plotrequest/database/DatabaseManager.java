/*
 * Persists areas, claims and claim requests in three tables and reads them back as model objects.
 * initialize must succeed first: it builds the pool from the config and creates the tables. Writes
 * go through update, which binds values by position. Reads go through loadAll with one RowReader
 * per table that maps one row to one object. Lists inside a row, occupied plots and trusted
 * players, become delimited text on save and are split back on load.
 */
package com.vellerio.plugins.plotrequest.database;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.managers.ConfigManager;
import com.vellerio.plugins.plotrequest.models.Area;
import com.vellerio.plugins.plotrequest.models.Claim;
import com.vellerio.plugins.plotrequest.models.ClaimRequest;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * Stores areas, claims and requests in SQLite (default) or MySQL through a HikariCP pool. Every
 * save writes the whole object with REPLACE INTO. Errors are logged and never thrown.
 */
public class DatabaseManager {
    private final PlotRequest plugin;
    /**
     * Built by initialize; every query method borrows connections from it and so needs a
     * successful initialize first.
     */
    private HikariDataSource dataSource;

    public DatabaseManager(PlotRequest plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens the pool and creates missing tables. Returns false on any failure.
     */
    public boolean initialize() {
        try {
            ConfigManager config = plugin.getConfigManager();
            HikariConfig hikari = new HikariConfig();
            hikari.setPoolName("PlotRequest");
            if (config.getDatabaseType().equalsIgnoreCase("mysql")) {
                // The JDBC URL is host:port/database with no extra parameters; credentials, pool
                // sizes and the timeout come straight from the config.
                hikari.setJdbcUrl("jdbc:mysql://" + config.getMySQLHost() + ":" + config.getMySQLPort() + "/" + config.getMySQLDatabase());
                hikari.setUsername(config.getMySQLUsername());
                hikari.setPassword(config.getMySQLPassword());
                hikari.setMaximumPoolSize(config.getMySQLMaxPoolSize());
                hikari.setMinimumIdle(config.getMySQLMinIdle());
                hikari.setConnectionTimeout(config.getMySQLConnectionTimeout());
            } else {
                File folder = plugin.getDataFolder();
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                hikari.setJdbcUrl("jdbc:sqlite:" + new File(folder, "plotrequest.db").getAbsolutePath());
                // SQLite allows one writer at a time, so one connection avoids "database is locked".
                hikari.setMaximumPoolSize(1);
            }
            // An exception from building the pool or from createTables is caught below and logged,
            // and the pool is closed, so initialize returns false instead of throwing.
            dataSource = new HikariDataSource(hikari);
            createTables();
            return true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Could not initialize the database", e);
            close();
            return false;
        }
    }

    public void close() {
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }

    /**
     * IF NOT EXISTS lets this run on every start and leaves existing tables untouched. The primary
     * keys (area name, claim name and request id) are what make the saves' REPLACE INTO overwrite
     * a row instead of adding a second one.
     */
    private void createTables() throws SQLException {
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS plotrequest_areas ("
                    + "name VARCHAR(100) PRIMARY KEY, world VARCHAR(100) NOT NULL, "
                    + "x1 INT NOT NULL, z1 INT NOT NULL, x2 INT NOT NULL, z2 INT NOT NULL, "
                    + "plot_size_chunks INT NOT NULL, occupied_plots TEXT)");
            // The nine BOOLEAN columns mirror ClaimSettings, and trusted_players holds
            // comma-joined UUIDs; saveClaim names every column, so their order here does not
            // matter.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS plotrequest_claims ("
                    + "name VARCHAR(100) PRIMARY KEY, owner_id VARCHAR(36) NOT NULL, owner_name VARCHAR(64), "
                    + "display_name TEXT, area_name VARCHAR(100), world VARCHAR(100) NOT NULL, "
                    + "min_x INT NOT NULL, min_z INT NOT NULL, max_x INT NOT NULL, max_z INT NOT NULL, "
                    + "pvp_enabled BOOLEAN NOT NULL, mob_spawning BOOLEAN NOT NULL, mob_griefing BOOLEAN NOT NULL, "
                    + "fire_spread BOOLEAN NOT NULL, explosions BOOLEAN NOT NULL, visitor_can_build BOOLEAN NOT NULL, "
                    + "visitor_can_interact BOOLEAN NOT NULL, visitor_can_open_containers BOOLEAN NOT NULL, "
                    + "visitor_pvp_allowed BOOLEAN NOT NULL, trusted_players TEXT, last_activity BIGINT NOT NULL)");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS plotrequest_requests ("
                    + "id VARCHAR(36) PRIMARY KEY, player_id VARCHAR(36) NOT NULL, player_name VARCHAR(64), "
                    + "request_time BIGINT NOT NULL, status VARCHAR(16) NOT NULL, deny_reason TEXT, "
                    + "notified BOOLEAN NOT NULL, requested_near_claim TEXT)");
        }
    }

    /**
     * Runs one statement with the values bound in order, logging any failure.
     */
    private void update(String sql, Object... values) {
        // Each call borrows its own connection and gives it back when the try block closes it;
        // with SQLite's single-connection pool, concurrent callers wait their turn.
        try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters count from 1, hence i + 1; setObject lets the driver choose the
                // SQL type from each Java value's class.
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            // The failure is only logged, so callers cannot tell whether a save or delete took
            // effect.
            plugin.getLogger().log(Level.SEVERE, "Database update failed: " + sql, e);
        }
    }

    /**
     * Reads every row of a table, logging any failure; the rows read before a failure are kept.
     */
    private <T> List<T> loadAll(String table, RowReader<T> reader) {
        List<T> rows = new ArrayList<>();
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + table);
             ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                // A RuntimeException from a row reader, such as a malformed UUID, enum name or
                // number, also ends the loop, so rows after the bad one are not read.
                rows.add(reader.read(rs));
            }
        } catch (SQLException | RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not load " + table, e);
        }
        return rows;
    }

    /**
     * A function from the current row to one object that may throw SQLException, so the row
     * lambdas can call ResultSet getters directly.
     */
    private interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    /**
     * An empty array for null or empty text, so empty lists load as nothing.
     */
    private static String[] split(String text, String separator) {
        // Without the check, splitting an empty string returns one empty string, which the loaders
        // would then parse as a plot or a UUID and fail.
        return text == null || text.isEmpty() ? new String[0] : text.split(separator);
    }

    // Areas

    /**
     * Occupied plots are stored as "minX,minZ,maxX,maxZ;...".
     */
    public void saveArea(Area area) {
        // Example: occupied plots 0..63 by 0..63 and 0..63 by 65..128 give "0,0,63,63;0,65,63,128"
        // in the set's iteration order; no plots give an empty string.
        String plots = area.getOccupiedPlots().stream()
                .map(p -> p.getMinX() + "," + p.getMinZ() + "," + p.getMaxX() + "," + p.getMaxZ())
                .collect(Collectors.joining(";"));
        update("REPLACE INTO plotrequest_areas (name, world, x1, z1, x2, z2, plot_size_chunks, occupied_plots) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                area.getName(), area.getWorldName(), area.getX1(), area.getZ1(), area.getX2(), area.getZ2(),
                area.getPlotSizeChunks(), plots);
    }

    public List<Area> loadAllAreas() {
        return loadAll("plotrequest_areas", rs -> {
            Area area = new Area(rs.getString("name"), rs.getString("world"), rs.getInt("x1"), rs.getInt("z1"),
                    rs.getInt("x2"), rs.getInt("z2"), rs.getInt("plot_size_chunks"));
            for (String plot : split(rs.getString("occupied_plots"), ";")) {
                // Each entry splits into minX, minZ, maxX and maxZ, the order saveArea writes; a
                // non-number makes parseInt throw and ends loading at this row.
                String[] b = plot.split(",");
                area.addOccupiedPlot(new Area.PlotPosition(Integer.parseInt(b[0]), Integer.parseInt(b[1]),
                        Integer.parseInt(b[2]), Integer.parseInt(b[3])));
            }
            return area;
        });
    }

    // Claims

    /**
     * Trusted players are stored as comma-separated UUIDs.
     */
    public void saveClaim(Claim claim) {
        Claim.ClaimSettings s = claim.getSettings();
        // An empty set gives an empty string, which split turns back into no players on load.
        String trusted = claim.getTrustedPlayers().stream().map(UUID::toString).collect(Collectors.joining(","));
        // The values must follow the column list exactly: 21 columns and 21 placeholders, bound in
        // the same order.
        update("REPLACE INTO plotrequest_claims (name, owner_id, owner_name, display_name, area_name, world, "
                + "min_x, min_z, max_x, max_z, pvp_enabled, mob_spawning, mob_griefing, fire_spread, explosions, "
                + "visitor_can_build, visitor_can_interact, visitor_can_open_containers, visitor_pvp_allowed, "
                + "trusted_players, last_activity) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                claim.getName(), claim.getOwnerId().toString(), claim.getOwnerName(), claim.getDisplayName(),
                claim.getAreaName(), claim.getWorldName(),
                claim.getPlotPosition().getMinX(), claim.getPlotPosition().getMinZ(),
                claim.getPlotPosition().getMaxX(), claim.getPlotPosition().getMaxZ(),
                s.isPvpEnabled(), s.isMobSpawning(), s.isMobGriefing(), s.isFireSpread(), s.isExplosions(),
                s.isVisitorCanBuild(), s.isVisitorCanInteract(), s.isVisitorCanOpenContainers(), s.isVisitorPvpAllowed(),
                trusted, claim.getLastActivity());
    }

    public List<Claim> loadAllClaims() {
        return loadAll("plotrequest_claims", rs -> {
            Area.PlotPosition plot = new Area.PlotPosition(rs.getInt("min_x"), rs.getInt("min_z"),
                    rs.getInt("max_x"), rs.getInt("max_z"));
            // owner_id must parse as a UUID, or fromString throws and loadAll stops at this row.
            Claim claim = new Claim(rs.getString("name"), UUID.fromString(rs.getString("owner_id")),
                    rs.getString("owner_name"), rs.getString("area_name"), plot, rs.getString("world"));
            // The constructor filled in the claim name as display name and the current time as
            // activity; this setter and setLastActivity below replace both with the stored values.
            claim.setDisplayName(rs.getString("display_name"));
            Claim.ClaimSettings s = claim.getSettings();
            // Each flag is copied from its column, replacing the all-false defaults of a fresh
            // ClaimSettings.
            s.setPvpEnabled(rs.getBoolean("pvp_enabled"));
            s.setMobSpawning(rs.getBoolean("mob_spawning"));
            s.setMobGriefing(rs.getBoolean("mob_griefing"));
            s.setFireSpread(rs.getBoolean("fire_spread"));
            s.setExplosions(rs.getBoolean("explosions"));
            s.setVisitorCanBuild(rs.getBoolean("visitor_can_build"));
            s.setVisitorCanInteract(rs.getBoolean("visitor_can_interact"));
            s.setVisitorCanOpenContainers(rs.getBoolean("visitor_can_open_containers"));
            s.setVisitorPvpAllowed(rs.getBoolean("visitor_pvp_allowed"));
            for (String id : split(rs.getString("trusted_players"), ",")) {
                // addTrustedPlayer skips the owner's id, so an owner id in the stored list would
                // not come back.
                claim.addTrustedPlayer(UUID.fromString(id));
            }
            claim.setLastActivity(rs.getLong("last_activity"));
            return claim;
        });
    }

    public void deleteClaim(String name) {
        // Only the claims row goes; the plot stays in the area's occupied_plots column until that
        // area is saved again.
        update("DELETE FROM plotrequest_claims WHERE name = ?", name);
    }

    // Requests

    public void saveRequest(ClaimRequest request) {
        // The request id is the key, so saving a request again after its status changes overwrites
        // its row.
        update("REPLACE INTO plotrequest_requests (id, player_id, player_name, request_time, status, deny_reason, "
                + "notified, requested_near_claim) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                request.getId().toString(), request.getPlayerId().toString(), request.getPlayerName(),
                request.getRequestTime(), request.getStatus().name(), request.getDenyReason(),
                request.isNotified(), request.getRequestedNearClaim());
    }

    public List<ClaimRequest> loadAllRequests() {
        // Columns go to the constructor in the order saveRequest writes them; an unknown status
        // name makes valueOf throw and ends loading here.
        return loadAll("plotrequest_requests", rs -> new ClaimRequest(
                UUID.fromString(rs.getString("id")),
                UUID.fromString(rs.getString("player_id")),
                rs.getString("player_name"),
                rs.getLong("request_time"),
                ClaimRequest.RequestStatus.valueOf(rs.getString("status")),
                rs.getString("deny_reason"),
                rs.getBoolean("notified"),
                rs.getString("requested_near_claim")));
    }

    public void deleteRequest(UUID id) {
        update("DELETE FROM plotrequest_requests WHERE id = ?", id.toString());
    }
}
