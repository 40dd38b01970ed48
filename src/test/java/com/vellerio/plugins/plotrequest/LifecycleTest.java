/*
 * Checks the plug-in's start-up and persistence: the files and commands it sets up, that an
 * unusable database leaves it disabled and silent, and that areas, claims, trust, settings and
 * pending requests survive a restart with SQLite and with MySQL. Both persistence tests share
 * assertRestoredAfterRestart, which builds state, restarts, and compares what was reloaded. The
 * trust API test reads claims straight from the database to show that each trust change is written
 * at once.
 */
package com.vellerio.plugins.plotrequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellerio.plugins.plotrequest.commands.AdminClaimCommand;
import com.vellerio.plugins.plotrequest.commands.ClaimCommand;
import com.vellerio.plugins.plotrequest.commands.SetAreaCommand;
import com.vellerio.plugins.plotrequest.models.Area;
import com.vellerio.plugins.plotrequest.models.Claim;
import com.vellerio.plugins.plotrequest.models.ClaimRequest;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

class LifecycleTest extends PluginTest {

    /** The files land in the data folder, the database opens and the three commands are registered. */
    @Test
    void startRegistersCommandsAndWritesFiles() {
        assertTrue(plugin.isEnabled());
        assertTrue(Files.exists(dir.resolve("config.yml")));
        assertTrue(Files.exists(dir.resolve("messages_en.yml")));
        assertTrue(Files.exists(dir.resolve("plotrequest.db")));
        assertTrue(plugin.getCommand("claim").getExecutor() instanceof ClaimCommand);
        assertTrue(plugin.getCommand("adminclaim").getExecutor() instanceof AdminClaimCommand);
        assertTrue(plugin.getCommand("setarea").getExecutor() instanceof SetAreaCommand);
        for (String command : new String[] {"claim", "adminclaim", "setarea"}) {
            assertNotNull(plugin.getCommand(command).getTabCompleter(), command);
        }
    }

    /** A database that cannot be opened leaves the plug-in disabled. */
    @Test
    void unopenableDatabaseDisablesPlugin() throws Exception {
        // The plug-in is disabled first, so the database file can be replaced while it is not in
        // use; a directory at that path cannot be opened as a database.
        server.getPluginManager().disablePlugin(plugin);
        Files.delete(dir.resolve("plotrequest.db"));
        Files.createDirectory(dir.resolve("plotrequest.db"));
        restart();
        assertFalse(plugin.isEnabled());
        Player bob = server.join("Bob");
        run(bob, "claim request");
        // The disabled plug-in handles no command, so the player gets no reply at all.
        assertTrue(bob.getReceivedMessages().isEmpty());
    }

    /** Persistence with SQLite: areas, claims and pending requests come back after a restart. */
    @Test
    void sqliteKeepsEverythingAcrossRestart() throws Exception {
        assertRestoredAfterRestart();
    }

    /** Persistence with database_type: mysql, against the MariaDB server on this machine that .ci/run starts. */
    @Test
    void mysqlKeepsEverythingAcrossRestart() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/plotrequest", "plotrequest", "plotrequest");
             Statement statement = connection.createStatement()) {
            // Dropping the three tables first makes the test start from an empty schema, whatever
            // earlier runs left.
            statement.executeUpdate("DROP TABLE IF EXISTS plotrequest_areas, plotrequest_claims, plotrequest_requests");
        } catch (SQLException e) {
            // With CI unset the assumption fails and the test is skipped; with CI set it holds,
            // and the exception is rethrown to fail the test.
            Assumptions.assumeFalse(System.getenv("CI") == null, "no MariaDB server here: " + e.getMessage());
            throw e;
        }
        // The config is rewritten before the restart, so the plug-in starts again with the MySQL
        // settings.
        edit("config.yml", "database_type: sqlite", "database_type: mysql");
        edit("config.yml", "username: root", "username: plotrequest");
        edit("config.yml", "password: password", "password: plotrequest");
        restart();
        assertTrue(plugin.isEnabled());
        assertRestoredAfterRestart();
    }

    private void assertRestoredAfterRestart() throws Exception {
        area("spawn", 0, 0, 200, 200);
        Player bob = server.join("Bob");
        Player carol = server.join("Carol");
        Player dave = server.join("Dave");
        Claim claim = claimFor(bob);
        // Bob's claim gets values that differ from the defaults, which the reload has to
        // reproduce: a display name, one visitor setting on, a fixed last activity and a trusted
        // player.
        claim.setDisplayName("Home");
        claim.getSettings().setVisitorCanBuild(true);
        claim.setLastActivity(1234);
        plugin.getTrustManager().addTrust(carol.getUniqueId(), claim);
        run(dave, "claim requestnear Home");
        // Dave's request names Bob's claim by display name, and its time is kept so it can be
        // compared exactly after the reload.
        long requestTime = plugin.getRequestManager().getPlayerRequest(dave.getUniqueId()).getRequestTime();

        restart();
        Claim loaded = plugin.getClaimManager().getPlayerClaim(bob.getUniqueId());
        assertEquals("Home", loaded.getDisplayName());
        assertEquals(claim.getName(), loaded.getName());
        assertEquals("Bob", loaded.getOwnerName());
        assertEquals(claim.getPlotPosition(), loaded.getPlotPosition());
        assertTrue(loaded.getSettings().isVisitorCanBuild());
        // Settings left untouched come back with their defaults: interact off and mob spawning on.
        assertFalse(loaded.getSettings().isVisitorCanInteract());
        assertTrue(loaded.getSettings().isMobSpawning());
        assertEquals(Set.of(carol.getUniqueId()), loaded.getTrustedPlayers());
        assertEquals(1234, loaded.getLastActivity());
        Area area = plugin.getAreaManager().getArea("spawn");
        // Occupancy is rebuilt from the stored claim alone, and the 200 by 200 area still reports
        // 9 plots in total.
        assertEquals(Set.of(claim.getPlotPosition()), area.getOccupiedPlots());
        assertEquals(9, area.getTotalAvailablePlots());
        ClaimRequest request = plugin.getRequestManager().getPlayerRequest(dave.getUniqueId());
        assertEquals("Home", request.getRequestedNearClaim());
        assertEquals(requestTime, request.getRequestTime());
        assertEquals(1, plugin.getRequestManager().getPendingRequests().size());
    }

    /** The trust API of other plug-ins changes the claim's trust and saves the claim. */
    @Test
    void trustApiSavesClaim() {
        area("spawn", 0, 0, 200, 200);
        Claim claim = claimFor(server.join("Bob"));
        Player carol = server.join("Carol");
        plugin.getTrustManager().addTrust(carol.getUniqueId(), claim);
        assertTrue(plugin.getTrustManager().isTrusted(carol, claim));
        // get(0) works because Bob's is the only claim; reading from the database shows that
        // addTrust saved the claim.
        assertEquals(Set.of(carol.getUniqueId()), plugin.getDatabaseManager().loadAllClaims().get(0).getTrustedPlayers());
        plugin.getTrustManager().removeTrust(carol.getUniqueId(), claim);
        assertFalse(plugin.getTrustManager().isTrusted(carol, claim));
        assertTrue(plugin.getDatabaseManager().loadAllClaims().get(0).getTrustedPlayers().isEmpty());
    }
}
