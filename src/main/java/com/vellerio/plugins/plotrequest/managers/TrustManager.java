/*
 * Grants, revokes and checks trust on a claim by delegating to the Claim itself. After every
 * change it saves the whole claim through the database manager, so trust edits persist
 * immediately.
 */
package com.vellerio.plugins.plotrequest.managers;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.UUID;

import org.bukkit.entity.Player;

public class TrustManager {
    private final PlotRequest plugin;
    
    public TrustManager(PlotRequest plugin) {
        this.plugin = plugin;
    }
    
    public boolean isTrusted(Player player, Claim claim) {
        return claim.isTrusted(player.getUniqueId());
    }
    
    public void addTrust(UUID playerId, Claim claim) {
        claim.addTrustedPlayer(playerId);
        // Saves the full claim, not just the trust entry, so other pending edits on that claim are
        // written too.
        plugin.getDatabaseManager().saveClaim(claim);
    }
    
    public void removeTrust(UUID playerId, Claim claim) {
        claim.removeTrustedPlayer(playerId);
        plugin.getDatabaseManager().saveClaim(claim);
    }
    
    public void loadAll() {
        // Trusted players are stored on each claim
    }
}
