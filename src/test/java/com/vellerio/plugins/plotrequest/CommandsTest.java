/*
 * End-to-end checks of the /claim, /adminclaim and /setarea commands on the mock server from
 * PluginTest. Each test runs commands as players. It then asserts both the exact message the
 * player last received and the resulting state in the managers or the database, so changes to
 * message files, plot layout or storage show up here. Plot numbers assume 64-block plots with one
 * block of spacing, as the asserted bounds show.
 */
package com.vellerio.plugins.plotrequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellerio.plugins.plotrequest.models.Area;
import com.vellerio.plugins.plotrequest.models.Claim;
import com.vellerio.plugins.plotrequest.models.ClaimRequest;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandsTest extends PluginTest {

    /** The tool with the configured, colour-translated name and lore; admin commands need op without LuckPerms. */
    @Test
    void adminToolAndOpOnlyAdminCommands() {
        run(admin, "adminclaim tool");
        ItemStack tool = admin.getInventory().getItemInMainHand();
        assertEquals(Material.GOLDEN_AXE, tool.getType());
        // Expected strings are already colour-translated, so the name's hex colour appears in
        // Bukkit's §x form and the lore in its legacy form.
        assertEquals("§x§F§F§D§7§0§0Admin Claim Tool", tool.getItemMeta().getDisplayName());
        assertEquals("§7Left click a block: position 1", tool.getItemMeta().getLore().get(0));
        assertTrue(last(admin).contains("You received the admin claim tool"));

        Player bob = server.join("Bob");
        // The admin permission node alone is not enough; without op the command is refused and
        // nothing lands in his hand.
        bob.setPermission("plotrequest.admin", true);
        run(bob, "adminclaim tool");
        assertEquals("[PlotRequest] You don't have permission to do that.", last(bob));
        assertEquals(Material.AIR, bob.getInventory().getItemInMainHand().getType());
    }

    /** /setarea and the area's plots: count, bounds from the smaller corner with spacing, and the saved area. */
    @Test
    void setAreaSplitsIntoPlots() {
        // Corners go in high first: 0..200 spans 201 blocks, so (201 - 64) / 65 + 1 = 3 plots per
        // axis and 9 in all.
        area("spawn", 200, 200, 0, 0);
        assertEquals("[PlotRequest] Area spawn saved with 9 plots.", last(admin));
        Area area = plugin.getAreaManager().getArea("spawn");
        Area.PlotPosition first = area.findFreePlot();
        assertEquals(List.of(0, 0, 63, 63), List.of(first.getMinX(), first.getMinZ(), first.getMaxX(), first.getMaxZ()));
        area.addOccupiedPlot(first);
        // With the first plot taken, the search moves along z: 64 blocks plus 1 of spacing puts
        // the next start at 65.
        assertEquals(65, area.findFreePlot().getMinZ());
        // Read straight from the database, so this proves the area was saved, not just held in
        // memory.
        assertTrue(plugin.getDatabaseManager().loadAllAreas().stream().anyMatch(a -> a.getName().equals("spawn")));

        // z runs 0..62, 63 blocks, one short of a plot, so the area has no plots although x fits
        // one.
        area("narrow", 0, 0, 63, 62);
        assertEquals("[PlotRequest] Area narrow saved with 0 plots.", last(admin));
    }

    /** /setarea's errors: no name, corners not set, name taken, corners in two worlds. */
    @Test
    void setAreaErrors() {
        run(admin, "setarea");
        assertEquals("[PlotRequest] Usage: /setarea <name>", last(admin));
        run(admin, "setarea spawn");
        assertEquals("[PlotRequest] Set both positions with the admin tool first.", last(admin));
        area("spawn", 0, 0, 200, 200);
        // A taken name is refused whatever the corners.
        area("spawn", 0, 0, 100, 100);
        assertEquals("[PlotRequest] An area with that name already exists.", last(admin));
        // Moving position 1 into another world leaves the corners in two worlds, and nothing is
        // stored under the new name.
        server.interact(admin, Action.LEFT_CLICK_BLOCK, server.createWorld("nether").getBlockAt(0, 64, 0));
        run(admin, "setarea other");
        assertEquals("[PlotRequest] Both positions must be in the same world!", last(admin));
        assertNull(plugin.getAreaManager().getArea("other"));
    }

    /** A stored pending request, and the refusals. */
    @Test
    void requestClaim() {
        area("spawn", 0, 0, 200, 200);
        Player bob = server.join("Bob");
        run(bob, "claim request");
        assertEquals("[PlotRequest] Your claim request has been sent. An admin will review it soon.", last(bob));
        // The pending request is in the database at once.
        assertTrue(plugin.getDatabaseManager().loadAllRequests().stream()
                .anyMatch(r -> r.getPlayerId().equals(bob.getUniqueId()) && r.isPending()));
        run(bob, "claim request");
        assertEquals("[PlotRequest] You already have an open claim request.", last(bob));

        Player carol = server.join("Carol");
        claimFor(carol);
        // Owning a claim already blocks a request.
        run(carol, "claim request");
        assertEquals("[PlotRequest] You already have a claim.", last(carol));

        Player dave = server.join("Dave");
        dave.setPermission("plotrequest.user.request", false);
        // With the request node denied, the command stops before any request is recorded.
        run(dave, "claim request");
        assertEquals("[PlotRequest] You don't have permission to do that.", last(dave));
        assertFalse(plugin.getRequestManager().hasOpenRequest(dave.getUniqueId()));
    }

    /** A request near a claim named by its display name; unknown claim and missing argument. */
    @Test
    void requestNear() {
        area("spawn", 0, 0, 200, 200);
        Claim claim = claimFor(server.join("Bob"));
        claim.setDisplayName("Home");
        Player carol = server.join("Carol");
        run(carol, "claim requestnear");
        assertTrue(last(carol).contains("Usage: /claim requestnear <claim-name>"));
        run(carol, "claim requestnear Nowhere");
        assertEquals("[PlotRequest] Claim Nowhere was not found.", last(carol));
        // Lookup matches the display name ignoring case; the reply shows the display name, while
        // the request keeps the text as typed.
        run(carol, "claim requestnear home");
        assertEquals("[PlotRequest] Your request for a plot near Home has been sent.", last(carol));
        ClaimRequest request = plugin.getRequestManager().getPlayerRequest(carol.getUniqueId());
        assertEquals("home", request.getRequestedNearClaim());
    }

    /** Particles on the next tick and every 10 ticks for 200 runs, coloured by relation; none near. */
    @Test
    void boundsShowsNearbyClaims() {
        area("spawn", 0, 0, 200, 200);
        Player bob = server.join("Bob");
        Claim claim = claimFor(bob);
        Player carol = server.join("Carol");
        plugin.getTrustManager().addTrust(carol.getUniqueId(), claim);
        Player dave = server.join("Dave");
        for (Player p : List.of(bob, carol, dave)) {
            run(p, "claim bounds");
        }
        assertEquals("Showing the boundaries of 1 nearby claims.", last(bob));
        // The first run comes one tick after the command, so particles only appear after tick(1).
        server.tick(1);
        // perRun is whatever one pass sends for this one claim; later counts are multiples of it.
        int perRun = bob.getReceivedParticles().size();
        assertEquals(128, perRun);
        // Colour depends on the viewer: owner green, trusted player cyan, anyone else red.
        assertEquals(Color.fromRGB(0, 255, 0), bob.getReceivedParticles().get(0).getColor());
        assertEquals(Color.fromRGB(0, 255, 255), carol.getReceivedParticles().get(0).getColor());
        assertEquals(Color.fromRGB(255, 0, 0), dave.getReceivedParticles().get(0).getColor());
        server.tick(9);
        // Ten ticks after the command there is still one run; the second comes at tick 11.
        assertEquals(perRun, bob.getReceivedParticles().size());
        server.tick(1);
        assertEquals(2 * perRun, bob.getReceivedParticles().size());
        server.tick(3000);
        // 3000 more ticks would allow far more runs, yet the count stops at 200.
        assertEquals(200 * perRun, bob.getReceivedParticles().size());

        Player erin = server.join("Erin");
        // 500, 500 is well beyond 100 blocks from the only claim.
        erin.setLocation(new Location(world, 500, 0, 500));
        run(erin, "claim bounds");
        assertEquals("[PlotRequest] There are no claims within 100 blocks.", last(erin));
    }

    /** The claim leaves memory and database and its plot is offered again; no claim. */
    @Test
    void deleteOwnClaimFreesPlot() {
        area("spawn", 0, 0, 200, 200);
        Player bob = server.join("Bob");
        Claim claim = claimFor(bob);
        run(bob, "claim delete");
        assertEquals("[PlotRequest] Your claim has been deleted.", last(bob));
        assertNull(plugin.getClaimManager().getClaim(claim.getName()));
        assertTrue(plugin.getDatabaseManager().loadAllClaims().isEmpty());
        // The freed plot goes back to the area, so both findFreePlot and the next claim get the
        // same position.
        assertEquals(claim.getPlotPosition(), plugin.getAreaManager().getArea("spawn").findFreePlot());
        assertEquals(claim.getPlotPosition(), claimFor(server.join("Carol")).getPlotPosition());
        run(bob, "claim delete");
        // A second delete finds no claim left.
        assertEquals("[PlotRequest] You don't have a claim.", last(bob));
    }

    /** An admin deletes a claim by name, freeing its plot (still free after a reload), and teleports to one; unknown names. */
    @Test
    void adminDeleteAndTeleport() {
        area("spawn", 0, 0, 200, 200);
        Claim claim = claimFor(server.join("Bob"));
        run(admin, "adminclaim tp " + claim.getName());
        // The admin lands exactly on the claim's centre location.
        assertEquals(claim.getCenterLocation(), admin.getLocation());
        assertEquals("[PlotRequest] Teleported to claim " + claim.getName() + ".", last(admin));
        run(admin, "adminclaim deleteclaim " + claim.getName());
        assertEquals("[PlotRequest] Claim " + claim.getName() + " has been deleted.", last(admin));
        assertTrue(plugin.getClaimManager().getAllClaims().isEmpty());
        // Admin deletion also clears the plot from the area's occupied set.
        assertTrue(plugin.getAreaManager().getArea("spawn").getOccupiedPlots().isEmpty());
        run(admin, "adminclaim reload");
        // After /adminclaim reload the freed plot is still handed to the next claim.
        assertEquals(claim.getPlotPosition(), claimFor(server.join("Carol")).getPlotPosition());
        run(admin, "adminclaim deleteclaim Nope");
        assertEquals("[PlotRequest] Claim Nope was not found.", last(admin));
        run(admin, "adminclaim tp Nope");
        assertEquals("[PlotRequest] Claim Nope was not found.", last(admin));
    }

    /** Subcommands by prefix, claim names after deleteclaim and tp, nothing for a new area name. */
    @Test
    void tabCompletion() {
        area("spawn", 0, 0, 200, 200);
        Claim claim = claimFor(server.join("Bob"));
        // Prefix re matches both request subcommands, in list order.
        assertEquals(List.of("request", "requestnear"), server.tabComplete(admin, "claim re"));
        // Upper-case D still matches.
        assertEquals(List.of("deleteclaim"), server.tabComplete(admin, "adminclaim D"));
        // The claim made for Bob is offered for prefix B, and nothing is offered for X.
        assertEquals(List.of(claim.getName()), server.tabComplete(admin, "adminclaim tp B"));
        assertEquals(List.of(), server.tabComplete(admin, "adminclaim tp X"));
        assertEquals(List.of(), server.tabComplete(admin, "setarea s"));
    }

    /** Edges of a claim's plot: inside at both corners, outside one block past them. */
    @Test
    void claimBoundsAreInclusive() {
        area("spawn", 0, 0, 200, 200);
        Claim claim = claimFor(server.join("Bob"));
        assertNotNull(plugin.getClaimManager().getClaimAt(new Location(world, 0, 64, 0)));
        // Block 63 is the plot's last block, so a position inside it still counts.
        assertNotNull(plugin.getClaimManager().getClaimAt(new Location(world, 63.9, 64, 63.9)));
        assertNull(plugin.getClaimManager().getClaimAt(new Location(world, 64, 64, 10)));
        // Just below 0 lies in block -1, outside.
        assertNull(plugin.getClaimManager().getClaimAt(new Location(world, -0.1, 64, 10)));
        // The same coordinates in another world never match.
        assertNull(plugin.getClaimManager().getClaimAt(new Location(server.createWorld("nether"), 10, 64, 10)));
        assertEquals(claim, plugin.getClaimManager().getClaimAt(new Location(world, 10, 64, 10)));
    }
}
