// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/** A player who has joined; it records what it receives. */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private boolean op;
    private boolean online = true;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<Particle.DustOptions> particles = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    /** Where the host shows received messages (the console prints them). */
    public static BiConsumer<Player, String> messageSink = (player, message) -> { };

    public Player(UUID uniqueId, String name, Location location) {
        super(uniqueId, location);
        this.name = name;
    }

    @Override
    public String getName() { return name; }
    @Override
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    @Override
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    /**
     * This is always true, even on a first join, unlike Bukkit.
     */
    @Override
    public boolean hasPlayedBefore() { return true; }
    @Override
    public Player getPlayer() { return online ? this : null; }
    @Override
    public boolean isValid() { return online; }

    /** A permission set on the player, else the plugin.yml default, else operators only. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) return set;
        String def = Bukkit.getServer().getPermissionDefault(permission);
        return switch (def == null ? "op" : def.toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        messageSink.accept(this, message);
    }

    public List<String> getReceivedMessages() { return messages; }

    /**
     * Only the data is recorded and nothing is shown; data other than DustOptions throws
     * ClassCastException here.
     */
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        particles.add((Particle.DustOptions) data);
    }

    public List<Particle.DustOptions> getReceivedParticles() { return particles; }

    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }

    public List<Sound> getReceivedSounds() { return sounds; }
}
