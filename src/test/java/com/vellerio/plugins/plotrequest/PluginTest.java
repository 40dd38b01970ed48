/*
 * Shared JUnit fixture for the plug-in tests: each test gets a new server with a world named
 * world, the plug-in loaded into its own temporary data folder, and the operator Admin. Subclasses
 * add setup in beforeEnable and drive the game with run, interact and click. They read results
 * through last and got, which strip colour codes. Helpers such as area, claimFor and openSettings
 * chain real commands and clicks, so they depend on the plug-in's default config and the layout of
 * its GUIs.
 */
package com.vellerio.plugins.plotrequest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellerio.plugins.plotrequest.models.Claim;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shared fixture: the stand-in server with one world, the plug-in loaded from plugin.yml into a
 * fresh data folder, and an operator named Admin.
 */
abstract class PluginTest {
    /**
     * JUnit gives each test a new empty directory, so the files the plug-in writes there on
     * enabling are the defaults that edit changes.
     */
    @TempDir
    Path dir;
    Server server;
    World world;
    PlotRequest plugin;
    Player admin;

    @BeforeEach
    void startServer() throws Exception {
        // Constructing the server also makes it Bukkit's server, so static Bukkit calls in the
        // plug-in reach this one.
        server = new Server();
        // The world must exist before any join, since joining players stand in the first world.
        world = server.createWorld("world");
        beforeEnable();
        plugin = (PlotRequest) server.loadPlugin(dir.toFile());
        admin = server.join("Admin");
        admin.setOp(true);
    }

    /** Runs before the plug-in enables, for what must be there first. */
    void beforeEnable() throws Exception {
    }

    @AfterEach
    void stopServer() {
        server.getPluginManager().disablePlugin(plugin);
    }

    /**
     * A new plug-in instance is loaded from the same folder, so edited files are read on enabling;
     * Admin stays joined and keeps op.
     */
    void restart() throws Exception {
        server.getPluginManager().disablePlugin(plugin);
        plugin = (PlotRequest) server.loadPlugin(dir.toFile());
    }

    /** Replaces text in a file of the data folder, which must hold it. */
    void edit(String file, String from, String to) throws IOException {
        Path path = dir.resolve(file);
        String text = Files.readString(path);
        // The from text doubles as the failure message, so a default line that was not found names
        // itself.
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    void run(Player player, String commandLine) {
        server.dispatchCommand(player, commandLine);
    }

    static String last(Player player) {
        List<String> messages = player.getReceivedMessages();
        // Returns the empty string when nothing was received, so tests compare instead of failing
        // on an index.
        return messages.isEmpty() ? "" : ChatColor.stripColor(messages.get(messages.size() - 1));
    }

    static boolean got(Player player, String text) {
        // Searches every message received, not only the last, by substring after stripping colour
        // codes.
        return player.getReceivedMessages().stream().anyMatch(m -> ChatColor.stripColor(m).contains(text));
    }

    /** Marks out an area at y 64 with the admin tool's two clicks and /setarea. */
    void area(String name, int x1, int z1, int x2, int z2) {
        run(admin, "adminclaim tool");
        server.interact(admin, Action.LEFT_CLICK_BLOCK, world.getBlockAt(x1, 64, z1));
        server.interact(admin, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(x2, 64, z2));
        run(admin, "setarea " + name);
    }

    /** The slot of the head that stands for a player in the inventory the viewer has open, or -1. */
    static int headSlot(Player viewer, UUID owner) {
        Inventory open = viewer.getOpenInventory();
        for (int slot = 0; slot < open.getSize(); slot++) {
            ItemStack item = open.getItem(slot);
            // Heads with no owning player are skipped before the ids are compared.
            if (item != null && item.getItemMeta() instanceof SkullMeta meta && meta.getOwningPlayer() != null
                    && meta.getOwningPlayer().getUniqueId().equals(owner)) {
                return slot;
            }
        }
        return -1;
    }

    /** A player's /claim request, approved by the admin's left click in the moderation GUI. */
    Claim claimFor(Player player) {
        run(player, "claim request");
        run(admin, "adminclaim gui");
        // false selects a left click.
        server.click(admin, headSlot(admin, player.getUniqueId()), false);
        // Null when no claim came of it, as PermissionsTest asserts for a refused player.
        return plugin.getClaimManager().getPlayerClaim(player.getUniqueId());
    }

    /** Opens the settings of the player's only claim: /claim settings, then the claim in the list. */
    void openSettings(Player player) {
        run(player, "claim settings");
        // Slot 0 is the first claim in the list, which under this helper's rule is the player's
        // only one.
        server.click(player, 0, false);
    }
}
