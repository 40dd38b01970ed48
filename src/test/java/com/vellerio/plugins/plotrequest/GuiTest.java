/*
 * Drives the claim GUIs on a simulated server, where players join, requests are approved or
 * denied, and menus are opened and clicked by slot. The tests then check the in-memory claims, the
 * copy reloaded from the database by saved, and the chat messages and sounds. The helpers read the
 * open view's title, item types and head owners, create the shared area when it is needed, and
 * imitate a button that asks for chat input by clicking it and then chatting. Raw slots past the
 * top inventory reach the player's own inventory, so clicks there can be kept apart from GUI
 * buttons.
 */
package com.vellerio.plugins.plotrequest;

import static org.junit.jupiter.api.Assertions.*;

import com.vellerio.plugins.plotrequest.models.Area;
import com.vellerio.plugins.plotrequest.models.Claim;
import java.util.*;
import java.util.stream.IntStream;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

class GuiTest extends PluginTest {
    /**
     * Reloads every claim from the database and returns the one with the same name, so assertions
     * see what was persisted rather than the live object; orElseThrow fails the test when no
     * stored claim matches.
     */
    Claim saved(Claim claim) {
        return plugin.getDatabaseManager().loadAllClaims().stream()
                .filter(c -> c.getName().equals(claim.getName())).findFirst().orElseThrow();
    }

    String title(Player p) {
        // Colour codes are stripped so that titles compare as plain text such as "Claim Settings".
        return ChatColor.stripColor(p.getOpenInventory().getTitle());
    }

    Material at(Player p, int slot) {
        ItemStack item = p.getOpenInventory().getItem(slot);
        // An empty slot gives null rather than AIR, which lets a test assert that a slot was
        // cleared.
        return item == null ? null : item.getType();
    }

    List<UUID> heads(Player p) {
        // Only slots 0 to 44, the page body, are read, so navigation such as the arrow in slot 53
        // is skipped; every non-empty slot in that range must be a head with an owning player, or
        // the cast or getUniqueId throws.
        return IntStream.range(0, 45).mapToObj(p.getOpenInventory()::getItem).filter(Objects::nonNull)
                .map(i -> ((SkullMeta) i.getItemMeta()).getOwningPlayer().getUniqueId()).toList();
    }

    Claim own(Player p) {
        // Area "a" is created only on the first call in a test, so a second owner in the same test
        // gets a plot in the same area.
        if (!plugin.getAreaManager().exists("a")) {
            area("a", 0, 0, 200, 200);
        }
        return claimFor(p);
    }

    /**
     * One tick runs first so that work scheduled by the previous step finishes before the click;
     * the assertion requires the chat call to report false, because the line is taken as input
     * rather than sent as chat.
     */
    void type(Player p, int slot, String text) {
        server.tick(1);
        server.click(p, slot, false);
        assertFalse(server.chat(p, text));
    }

    /** Left click approves onto a free plot, right click denies, an empty list shows a barrier. */
    @Test
    void adminGuiApprovesAndDenies() {
        Player pat = server.join("Pat"), quin = server.join("Quin");
        // Quin's request stays pending while Pat's is approved, so the admin GUI later holds
        // exactly one head to deny.
        run(quin, "claim request");
        Claim claim = own(pat);
        assertEquals("a", claim.getAreaName());
        assertTrue(plugin.getAreaManager().getArea("a").getOccupiedPlots().contains(claim.getPlotPosition()));
        assertTrue(got(pat, "Your claim request has been approved!"));
        assertEquals(List.of(Sound.ENTITY_PLAYER_LEVELUP), pat.getReceivedSounds());
        run(admin, "adminclaim gui");
        // The final true makes this a right click, which denies.
        server.click(admin, headSlot(admin, quin.getUniqueId()), true);
        assertTrue(got(quin, "Your claim request was denied: Denied by an admin"));
        assertEquals(List.of(Sound.ENTITY_VILLAGER_NO), quin.getReceivedSounds());
        assertNull(plugin.getClaimManager().getPlayerClaim(quin.getUniqueId()));
        assertTrue(plugin.getRequestManager().getPendingRequests().isEmpty());
        run(admin, "adminclaim gui");
        // With no pending requests left, the GUI shows a BARRIER in slot 22 instead of heads.
        assertEquals(Material.BARRIER, at(admin, 22));
    }

    /** Approval with no plot that fits tells the admin and leaves the request pending. */
    @Test
    void approveWithoutFreePlot() {
        // The 40 by 40 area has no plot that fits, so claimFor yields null, the admin is told and
        // the request stays open.
        area("tiny", 0, 0, 40, 40);
        Player pat = server.join("Pat");
        assertNull(claimFor(pat));
        assertTrue(got(admin, "There are no free plots available."));
        assertTrue(plugin.getRequestManager().hasOpenRequest(pat.getUniqueId()));
    }

    /** Approvals over two areas put each claim on its own plot of the area it names. */
    @Test
    void approvalsUseTheAreaHoldingThePlot() {
        area("a", 0, 0, 200, 200);
        // Area b starts 1000 blocks along x from a, so the areas cannot overlap, and a centre
        // lying inside the named area shows that the right area was used.
        area("b", 1000, 0, 1200, 200);
        Set<Area.PlotPosition> plots = new HashSet<>();
        for (String name : List.of("Ann", "Ben", "Cid")) {
            Claim claim = claimFor(server.join(name));
            Area area = plugin.getAreaManager().getArea(claim.getAreaName());
            // Set.add returns false on a duplicate, so this fails if two claims get the same plot
            // position.
            assertTrue(plots.add(claim.getPlotPosition()));
            assertTrue(area.getOccupiedPlots().contains(claim.getPlotPosition()));
            assertTrue(area.contains(claim.getCenterLocation()));
        }
    }

    /** The claim list opens the settings of the clicked claim; without a claim it refuses. */
    @Test
    void settingsOpenForTheClaim() {
        Player pat = server.join("Pat");
        // Before any claim exists, the settings command only answers with the refusal.
        run(pat, "claim settings");
        assertTrue(got(pat, "You don't have a claim."));
        Claim claim = own(pat);
        openSettings(pat);
        assertEquals("Claim Settings", title(pat));
        // Slot 10 holds the info item; its lore is matched raw, with section-sign colour codes,
        // because lore is not stripped here.
        assertTrue(pat.getOpenInventory().getItem(10).getItemMeta().getLore().contains("§7Name: §e" + claim.getDisplayName()));
    }

    /** Rename takes a valid name and saves it; cancel and bad names leave it unchanged. */
    @Test
    void renameValidatesAndSaves() {
        Player pat = server.join("Pat");
        Claim claim = own(pat);
        openSettings(pat);
        // Slot 11 is Rename, and the typed text becomes the display name once it passes
        // validation.
        type(pat, 11, "Home_1");
        assertEquals("Home_1", claim.getDisplayName());
        assertEquals("Home_1", saved(claim).getDisplayName());
        // Each input breaks a different rule: "cancel" aborts, "ab" has 2 characters and 33 x's
        // exceed 32, while the space and the accented letter fail the letters, digits and
        // underscores rule.
        for (String bad : List.of("cancel", "ab", "x".repeat(33), "my home", "hé_llo")) {
            type(pat, 11, bad);
            assertEquals("Home_1", claim.getDisplayName());
        }
        // Both rule messages must have been sent at some point during the loop.
        assertTrue(got(pat, "Name must be between 3 and 32 characters!"));
        assertTrue(got(pat, "Name can only contain letters, numbers and underscores!"));
        assertEquals("Home_1", saved(claim).getDisplayName());
    }

    /** Only the claim of the owner who clicked Rename takes the new name. */
    @Test
    void renameTargetsTheClickersClaim() {
        Player ann = server.join("Ann"), ben = server.join("Ben");
        Claim first = own(ann), second = own(ben);
        openSettings(ann);
        // Both owners have settings open at the same time, so a prompt that kept one shared target
        // would rename the wrong claim.
        openSettings(ben);
        type(ben, 11, "Bens_Place");
        assertEquals("Bens_Place", second.getDisplayName());
        // A claim that was never renamed has a display name equal to its internal name.
        assertEquals(first.getName(), first.getDisplayName());
        assertEquals(first.getName(), saved(first).getDisplayName());
    }

    /** Teleport counts down to the claim centre, then cools down; moving cancels it. */
    @Test
    void teleportCountdownCooldownAndCancel() {
        Player pat = server.join("Pat"), rae = server.join("Rae");
        Claim claim = own(pat);
        Location start = pat.getLocation();
        openSettings(pat);
        // Slot 12 is Teleport, and the first message announces 5 seconds.
        server.click(pat, 12, false);
        assertTrue(last(pat).endsWith("Teleporting in 5 seconds. Don't move!"));
        // Each 20 ticks, one second, brings the next count: 4, 3, 2, 1.
        for (int s = 4; s > 0; s--) {
            server.tick(20);
            assertTrue(last(pat).endsWith("Teleporting in " + s + "..."));
        }
        // After 80 ticks, 19 more leave the player at the start, and the 100th tick after the
        // click moves them, so the delay is exactly 5 seconds.
        server.tick(19);
        assertEquals(start, pat.getLocation());
        server.tick(1);
        assertEquals(claim.getCenterLocation(), pat.getLocation());
        assertTrue(got(pat, "Teleported to your claim."));
        openSettings(pat);
        server.click(pat, 12, false);
        // A click right after teleporting meets the cooldown; the pattern accepts any single-digit
        // remaining time.
        assertTrue(last(pat).matches(".*Please wait [0-9] seconds before teleporting again\\."));
        claimFor(rae);
        openSettings(rae);
        server.click(rae, 12, false);
        // Rae moves to x 2, z 0.5 at the same height while counting down; after 100 ticks the
        // teleport was cancelled and Rae is still where moved.
        Location moved = new Location(world, 2, rae.getLocation().getY(), 0.5);
        server.move(rae, moved);
        server.tick(100);
        assertTrue(got(rae, "Teleport cancelled because you moved."));
        assertEquals(moved, rae.getLocation());
    }

    /** Add Player trusts a known name and saves it; unknown, trusted and own names are refused. */
    @Test
    void trustAddsRefusesAndRemoves() {
        Player pat = server.join("Pat"), finn = server.join("Finn");
        Claim claim = own(pat);
        openSettings(pat);
        // Slot 14 opens the trust list, where slot 49 is Add Player.
        server.click(pat, 14, false);
        assertEquals("Trusted Players", title(pat));
        type(pat, 49, "Finn");
        assertEquals(Set.of(finn.getUniqueId()), saved(claim).getTrustedPlayers());
        assertTrue(got(finn, "You have been trusted on " + claim.getDisplayName() + " by Pat!"));
        type(pat, 49, "Nobody");
        assertTrue(last(pat).startsWith("Player not found!"));
        type(pat, 49, "Finn");
        assertTrue(last(pat).startsWith("This player is already trusted on"));
        // Clearing the log makes last refer to the reply for "Pat" alone, not the identical
        // earlier reply for Finn.
        pat.getReceivedMessages().clear();
        // The owner's own name gets the same already-trusted reply.
        type(pat, 49, "Pat");
        assertTrue(last(pat).startsWith("This player is already trusted on"));
        assertEquals(Set.of(finn.getUniqueId()), claim.getTrustedPlayers());
        // A tick lets the trust list be rebuilt; Finn's head is in slot 0, and a right click
        // removes him.
        server.tick(1);
        server.click(pat, 0, true);
        assertTrue(claim.getTrustedPlayers().isEmpty());
        assertTrue(saved(claim).getTrustedPlayers().isEmpty());
        // The rebuilt list no longer has Finn, so slot 0 is empty.
        assertNull(at(pat, 0));
    }

    /** The trust list shows 45 heads a page, with a Next arrow to the rest. */
    @Test
    void trustListPages() {
        Player pat = server.join("Pat");
        Claim claim = own(pat);
        // 46 entries are one more than a 45-head page, so the second page holds exactly one head.
        for (int i = 0; i < 46; i++) {
            plugin.getTrustManager().addTrust(UUID.randomUUID(), claim);
        }
        openSettings(pat);
        server.click(pat, 14, false);
        // The set must end up equal to all trusted players, so a head missing from both pages
        // fails the test.
        Set<UUID> shown = new HashSet<>(heads(pat));
        assertEquals(45, shown.size());
        // Slot 53 holds the Next arrow.
        assertEquals(Material.ARROW, at(pat, 53));
        server.click(pat, 53, false);
        assertEquals(1, heads(pat).size());
        shown.addAll(heads(pat));
        assertEquals(claim.getTrustedPlayers(), shown);
    }

    /** Each visitor toggle flips its setting, saves it and swaps its icon. */
    @Test
    void visitorTogglesFlipAndSave() {
        Player pat = server.join("Pat");
        Claim claim = own(pat);
        openSettings(pat);
        server.click(pat, 16, false);
        assertEquals("Visitor Permissions", title(pat));
        // Every setting starts off with a BARRIER icon; after a click, slots 10, 12, 14 and 16
        // show these icons in turn.
        Material[] icons = {Material.GRASS_BLOCK, Material.LEVER, Material.CHEST, Material.DIAMOND_SWORD};
        for (int i = 0; i < 4; i++) {
            assertEquals(Material.BARRIER, at(pat, 10 + 2 * i));
            server.click(pat, 10 + 2 * i, false);
            assertEquals(icons[i], at(pat, 10 + 2 * i));
        }
        // Both the live claim and the reloaded copy are checked, so a flip that was not saved
        // fails.
        for (Claim c : List.of(claim, saved(claim))) {
            Claim.ClaimSettings s = c.getSettings();
            assertTrue(s.isVisitorCanBuild() && s.isVisitorCanInteract() && s.isVisitorCanOpenContainers() && s.isVisitorPvpAllowed());
        }
        // A second click on slot 16 turns visitor PvP off again.
        server.click(pat, 16, false);
        assertEquals(Material.BARRIER, at(pat, 16));
        assertFalse(claim.getSettings().isVisitorPvpAllowed() || saved(claim).getSettings().isVisitorPvpAllowed());
    }

    /**
     * Builds a head owned by the given player, like the entries in the trust list and the admin
     * GUI, to put under a click in the player's own inventory.
     */
    ItemStack head(Player owner) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setOwningPlayer(owner);
        head.setItemMeta(meta);
        return head;
    }

    /** Clicks in the player's own inventory below a GUI press no button of it. */
    @Test
    void clicksInTheOwnInventoryDoNothing() {
        Player pat = server.join("Pat"), finn = server.join("Finn"), quin = server.join("Quin");
        Claim claim = own(pat);
        plugin.getTrustManager().addTrust(finn.getUniqueId(), claim);
        // Raw slots past the top inventory map to player slot n plus 9 for the first 27 and to
        // hotbar slot n minus 27 after that, so these items sit under the clicks below.
        pat.getInventory().setItem(11, new ItemStack(Material.NAME_TAG));
        pat.getInventory().setItem(0, head(finn));
        openSettings(pat);
        // Raw slot 29 lies past the 27-slot settings menu and maps to the name tag in player slot
        // 11, so the menu must stay open.
        server.click(pat, 27 + 2, false);
        assertEquals("Claim Settings", title(pat));
        server.click(pat, 16, false);
        // Raw slot 34 maps to player slot 16, so it must not toggle visitor PvP.
        server.click(pat, 27 + 7, false);
        assertFalse(claim.getSettings().isVisitorPvpAllowed());
        // Slot 22 leads back, so slot 14 then opens the trust list.
        server.click(pat, 22, false);
        server.click(pat, 14, false);
        // Raw slot 81 lies past the 54-slot trust list and maps to Finn's head in hotbar slot 0,
        // so a right click there must not untrust him.
        server.click(pat, 54 + 27, true);
        assertEquals(Set.of(finn.getUniqueId()), claim.getTrustedPlayers());
        run(quin, "claim request");
        admin.getInventory().setItem(0, head(quin));
        run(admin, "adminclaim gui");
        // In the admin GUI a left click on Quin's head in the admin's own inventory must not
        // approve the request.
        server.click(admin, 54 + 27, false);
        assertTrue(plugin.getRequestManager().hasOpenRequest(quin.getUniqueId()));
    }
}
