/*
 * Checks how permission groups shape claiming, with LuckPermsStandIn giving each player a group. A
 * bypass group's request is approved and teleported at once, a group outside a non-empty allowed
 * list is refused, and max_claims_per_group sets the quota the moderation GUI shows. Each test
 * first edits one default line of config.yml and reloads before its player joins.
 */
package com.vellerio.plugins.plotrequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellerio.plugins.plotrequest.models.Claim;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.LuckPermsStandIn;

class PermissionsTest extends PluginTest {
    LuckPermsStandIn luckPerms;

    /**
     * The fixture calls this before loadPlugin, so the group service is in place while the plug-in
     * enables.
     */
    @Override
    void beforeEnable() {
        luckPerms = LuckPermsStandIn.register(server);
    }

    /**
     * The config is edited and reloaded before the player joins; edit fails the test when from is
     * not in the default file, so the texts passed here must match it exactly.
     */
    Player member(String name, String group, String from, String to) throws Exception {
        edit("config.yml", from, to);
        run(admin, "adminclaim reload");
        Player player = server.join(name);
        // The group is set after join because the player's unique id only exists once they have
        // joined.
        luckPerms.setGroup(player.getUniqueId(), group);
        return player;
    }

    /** A bypass group's request is granted at once on a free plot, with a teleport there. */
    @Test
    void bypassGroupClaimsAtOnce() throws Exception {
        area("a", 0, 0, 200, 200);
        Player vip = member("Vip", "vip", "bypass_approval_groups: []", "bypass_approval_groups: [vip]");
        run(vip, "claim request");
        Claim claim = plugin.getClaimManager().getPlayerClaim(vip.getUniqueId());
        // The granted plot is the free one at the area's low x edge, 0.
        assertEquals(0, claim.getPlotPosition().getMinX());
        assertFalse(plugin.getRequestManager().hasOpenRequest(vip.getUniqueId()));
        // A teleport leaves the player exactly on the claim's centre, so the locations are equal.
        assertEquals(claim.getCenterLocation(), vip.getLocation());
        assertEquals("[PlotRequest] Your claim request has been approved!", last(vip));
    }

    /** A group outside a non-empty allowed list may not request. */
    @Test
    void groupNotAllowedCannotRequest() throws Exception {
        Player guest = member("Guest", "guest", "allowed_request_groups: []", "allowed_request_groups: [member]");
        run(guest, "claim request");
        assertEquals("[PlotRequest] You don't have permission to do that.", last(guest));
        assertFalse(plugin.getRequestManager().hasOpenRequest(guest.getUniqueId()));
        assertNull(plugin.getClaimManager().getPlayerClaim(guest.getUniqueId()));
    }

    /** The moderation GUI shows the group's quota from max_claims_per_group. */
    @Test
    void guiShowsGroupQuota() throws Exception {
        // The appended line keeps the six-space indent of the default entry, so builder becomes a
        // sibling key with a quota of 3.
        Player builder = member("Builder", "builder", "default: 1", "default: 1\n      builder: 3");
        run(builder, "claim request");
        run(admin, "adminclaim gui");
        int slot = headSlot(admin, builder.getUniqueId());
        // Lore is compared with its colour codes: 0 claims so far out of the builder quota of 3.
        assertTrue(admin.getOpenInventory().getItem(slot).getItemMeta().getLore().contains("§7Current Claims: §e0§7/§e3"));
    }
}
