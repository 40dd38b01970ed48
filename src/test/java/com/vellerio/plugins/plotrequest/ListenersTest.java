/*
 * Exercises the protection and movement listeners through simulated breaks, placements,
 * interactions, attacks and moves, where each server call returns whether the action went ahead.
 * claimed() builds the fixture used by most tests, area a with Owner's claim, and keeps the claim
 * and its owner in fields. The tests cover the selection tool, owners and trusted players passing
 * and counting as activity, visitors blocked or allowed by the claim settings, the bypass
 * permission, and enter and leave messages that follow chunk changes.
 */
package com.vellerio.plugins.plotrequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ListenersTest extends PluginTest {
    Claim claim;
    Player owner;

    /**
     * Sets the block at height 64 to the given type and returns it, so a test can put a target of
     * that type at x and z.
     */
    Block at(int x, int z, Material type) {
        Block block = world.getBlockAt(x, 64, z);
        block.setType(type);
        return block;
    }

    /**
     * The block tests at x 10 to 13, z 10 rely on this claim covering those coordinates.
     */
    Claim claimed() {
        area("a", 0, 0, 200, 200);
        owner = server.join("Owner");
        claim = claimFor(owner);
        return claim;
    }

    /** Tool clicks set the corners and are cancelled; a tool with another name does nothing. */
    @Test
    void toolSetsCorners() {
        run(admin, "adminclaim tool");
        // A left click with the tool sets position 1 and a right click sets position 2, each
        // reported with block coordinates, and the interaction is cancelled so the block is not
        // broken or used.
        assertFalse(server.interact(admin, Action.LEFT_CLICK_BLOCK, world.getBlockAt(5, 64, -3)));
        assertEquals("[PlotRequest] Position 1 set at 5, 64, -3.", last(admin));
        assertFalse(server.interact(admin, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(-7, 70, 12)));
        assertEquals("[PlotRequest] Position 2 set at -7, 70, 12.", last(admin));
        // A golden axe with another display name, put in slot 0 in place of the tool, is not
        // treated as the tool: the click goes through and no message is sent.
        ItemStack fake = new ItemStack(Material.GOLDEN_AXE);
        ItemMeta meta = fake.getItemMeta();
        meta.setDisplayName("Axe");
        fake.setItemMeta(meta);
        admin.getInventory().setItem(0, fake);
        int before = admin.getReceivedMessages().size();
        assertTrue(server.interact(admin, Action.LEFT_CLICK_BLOCK, world.getBlockAt(1, 64, 1)));
        assertEquals(before, admin.getReceivedMessages().size());
    }

    /** The owner and a trusted player build, open and use blocks, and each such act is activity. */
    @Test
    void ownerAndTrustedPass() {
        claimed();
        Player friend = server.join("Friend");
        plugin.getTrustManager().addTrust(friend.getUniqueId(), claim);
        for (Player player : List.of(owner, friend)) {
            // Activity is reset to 0 before each act, so a non-zero value afterwards shows that
            // this act updated it.
            claim.setLastActivity(0);
            assertTrue(server.breakBlock(player, at(10, 10, Material.STONE)));
            assertNotEquals(0, claim.getLastActivity());
            claim.setLastActivity(0);
            // Placement targets an AIR block, which the stone fills.
            assertTrue(server.placeBlock(player, at(11, 10, Material.AIR), Material.STONE));
            assertNotEquals(0, claim.getLastActivity());
            claim.setLastActivity(0);
            assertTrue(server.interact(player, Action.RIGHT_CLICK_BLOCK, at(12, 10, Material.CHEST)));
            assertNotEquals(0, claim.getLastActivity());
            // No denial containing "can't" was sent to the owner or to the friend.
            assertTrue(player.getReceivedMessages().stream().noneMatch(m -> m.contains("can't")));
        }
        // With PvP enabled on the claim, the trusted friend may hit the owner.
        claim.getSettings().setPvpEnabled(true);
        assertTrue(server.attack(friend, owner));
    }

    /** Visitors are stopped per setting with one message per 3 s; a bypass holder passes. */
    @Test
    void visitorsStopped() {
        claimed();
        Player breaker = server.join("Breaker");
        assertFalse(server.breakBlock(breaker, at(10, 10, Material.STONE)));
        assertEquals("[PlotRequest] You can't break blocks in this claim.", last(breaker));
        // The second denial falls within the 3-second message window, so Breaker still has only
        // one message.
        assertFalse(server.placeBlock(breaker, at(11, 10, Material.AIR), Material.STONE));
        assertEquals(1, breaker.getReceivedMessages().size());
        // Each check uses a fresh player, so no earlier message's window can hide the one being
        // checked.
        Player builder = server.join("Builder"), looter = server.join("Looter"), presser = server.join("Presser");
        Player fighter = server.join("Fighter");
        assertFalse(server.placeBlock(builder, at(11, 10, Material.AIR), Material.STONE));
        assertTrue(got(builder, "You can't build in this claim."));
        assertFalse(server.interact(looter, Action.RIGHT_CLICK_BLOCK, at(12, 10, Material.CHEST)));
        assertTrue(got(looter, "You can't open containers in this claim."));
        assertFalse(server.interact(presser, Action.RIGHT_CLICK_BLOCK, at(13, 10, Material.LEVER)));
        assertTrue(got(presser, "You can't interact with blocks in this claim."));
        assertFalse(server.attack(fighter, owner));
        assertTrue(got(fighter, "PvP is disabled in this claim."));
        Player mod = server.join("Mod");
        // The bypass permission lets Mod break blocks and open containers without trust.
        mod.setPermission("plotrequest.admin.bypass", true);
        assertTrue(server.breakBlock(mod, at(10, 10, Material.STONE)));
        assertTrue(server.interact(mod, Action.RIGHT_CLICK_BLOCK, at(12, 10, Material.CHEST)));
        // The admin also gets past the PvP check.
        assertTrue(server.attack(admin, owner));
    }

    /** A visitor passes everything the claim's settings allow. */
    @Test
    void visitorsAllowedBySettings() {
        claimed();
        Claim.ClaimSettings settings = claim.getSettings();
        // All four visitor settings are turned on.
        settings.setVisitorCanBuild(true);
        settings.setVisitorCanOpenContainers(true);
        settings.setVisitorCanInteract(true);
        settings.setVisitorPvpAllowed(true);
        Player guest = server.join("Guest");
        assertTrue(server.breakBlock(guest, at(10, 10, Material.STONE)));
        assertTrue(server.placeBlock(guest, at(11, 10, Material.AIR), Material.STONE));
        assertTrue(server.interact(guest, Action.RIGHT_CLICK_BLOCK, at(12, 10, Material.CHEST)));
        assertTrue(server.interact(guest, Action.RIGHT_CLICK_BLOCK, at(13, 10, Material.LEVER)));
        assertTrue(server.attack(guest, owner));
        // Allowed actions produce no messages at all.
        assertTrue(guest.getReceivedMessages().isEmpty());
    }

    /** Moves across chunks into, between and out of claims are announced; one chunk says nothing. */
    @Test
    void enterAndLeave() {
        Claim first = claimed();
        // Other gets the second claim in area a.
        Claim second = claimFor(server.join("Other"));
        Player walker = server.join("Walker");
        // The walk starts outside any claim, at x -40, z -40.
        server.move(walker, new Location(world, -40, 64, -40));
        server.move(walker, new Location(world, 10, 64, 10));
        // x 12, z 14 is in chunk 0, 0 like x 10, z 10, with 16 blocks per chunk, so this move adds
        // no message.
        server.move(walker, new Location(world, 12, 64, 14));
        // z 80 is in chunk 5, inside Other's claim, which gives Leaving for the first claim and
        // then Entering for the second.
        server.move(walker, new Location(world, 10, 64, 80));
        server.move(walker, new Location(world, -40, 64, 80));
        assertEquals(List.of("Entering: " + first.getDisplayName() + " (Owner: Owner)", "Leaving: " + first.getDisplayName(),
                "Entering: " + second.getDisplayName() + " (Owner: Other)", "Leaving: " + second.getDisplayName()),
                walker.getReceivedMessages().stream().map(ChatColor::stripColor).toList());
    }

    /** With enter and leave messages turned off there is silence. */
    @Test
    void enterLeaveOff() throws Exception {
        claimed();
        // The setting is turned off in the config and reloaded with the admin command, without a
        // restart.
        edit("config.yml", "show_enter_leave_messages: true", "show_enter_leave_messages: false");
        run(admin, "adminclaim reload");
        Player walker = server.join("Walker");
        server.move(walker, new Location(world, -40, 64, -40));
        server.move(walker, new Location(world, 10, 64, 10));
        server.move(walker, new Location(world, -40, 64, -40));
        assertTrue(walker.getReceivedMessages().isEmpty());
    }
}
