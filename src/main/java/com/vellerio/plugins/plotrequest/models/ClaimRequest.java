/*
 * Holds one player's claim request: a random request id, the player's id and name, the creation
 * time in epoch milliseconds, and a status that starts as PENDING and is moved to APPROVED or
 * DENIED by approve, deny or setStatus. deny also stores a reason. The notified flag and an
 * optional near-claim name are kept alongside. The eight-argument constructor takes every field as
 * given rather than generating the id and time.
 */
package com.vellerio.plugins.plotrequest.models;

import java.util.UUID;

public class ClaimRequest {
    private final UUID id;
    private final UUID playerId;
    private final String playerName;
    private final long requestTime;
    private RequestStatus status;
    /**
     * Stays null until deny or setDenyReason is called; approve does not clear it.
     */
    private String denyReason;
    private boolean notified;
    /**
     * Null when the two-argument constructor is used.
     */
    private String requestedNearClaim;

    public enum RequestStatus {
        PENDING,
        APPROVED,
        DENIED
    }

    public ClaimRequest(UUID playerId, String playerName) {
        // Passes null as the near-claim name, so isNearRequest returns false for such requests.
        this(playerId, playerName, null);
    }

    public ClaimRequest(UUID playerId, String playerName, String requestedNearClaim) {
        this.id = UUID.randomUUID();
        this.playerId = playerId;
        this.playerName = playerName;
        this.requestTime = System.currentTimeMillis();
        this.status = RequestStatus.PENDING;
        this.notified = false;
        this.requestedNearClaim = requestedNearClaim;
    }

    /**
     * No defaults are applied here, so a null status makes isPending return false.
     */
    public ClaimRequest(UUID id, UUID playerId, String playerName, long requestTime, RequestStatus status, String denyReason, boolean notified, String requestedNearClaim) {
        this.id = id;
        this.playerId = playerId;
        this.playerName = playerName;
        this.requestTime = requestTime;
        this.status = status;
        this.denyReason = denyReason;
        this.notified = notified;
        this.requestedNearClaim = requestedNearClaim;
    }

    public UUID getId() { return id; }
    public UUID getPlayerId() { return playerId; }
    public String getPlayerName() { return playerName; }
    public long getRequestTime() { return requestTime; }
    public RequestStatus getStatus() { return status; }
    public void setStatus(RequestStatus status) { this.status = status; }
    public String getDenyReason() { return denyReason; }
    public void setDenyReason(String denyReason) { this.denyReason = denyReason; }
    public boolean isNotified() { return notified; }
    public void setNotified(boolean notified) { this.notified = notified; }
    public boolean isPending() { return status == RequestStatus.PENDING; }

    /**
     * Only the status changes, so a reason from an earlier deny stays readable.
     */
    public void approve() {
        this.status = RequestStatus.APPROVED;
    }

    public void deny(String reason) {
        this.status = RequestStatus.DENIED;
        this.denyReason = reason;
    }
    
    public String getRequestedNearClaim() { return requestedNearClaim; }
    public void setRequestedNearClaim(String requestedNearClaim) { this.requestedNearClaim = requestedNearClaim; }
    /**
     * Null and "" both count as not a near request.
     */
    public boolean isNearRequest() { return requestedNearClaim != null && !requestedNearClaim.isEmpty(); }
}
