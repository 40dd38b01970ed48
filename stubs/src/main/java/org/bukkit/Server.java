// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The host: worlds, players, commands and permissions from plugin.yml, events, services and a tick clock.
 * The methods below the API part are what a player or the game does to the server.
 */
public class Server {
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private record UnknownPlayer(UUID getUniqueId, String getName) implements OfflinePlayer {
        public boolean hasPlayedBefore() { return false; }
        public boolean isOnline() { return false; }
        public Player getPlayer() { return null; }
    }

    private final class Task implements ScheduledTask {
        private final Plugin plugin;
        private final Entity entity;
        private final Consumer<ScheduledTask> body;
        private final Runnable retired;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(Plugin plugin, Entity entity, Consumer<ScheduledTask> body, Runnable retired, long delay, long period) {
            this.plugin = plugin;
            this.entity = entity;
            this.body = body;
            this.retired = retired;
            this.period = period;
            this.nextRun = currentTick + delay;
        }

        public Plugin getOwningPlugin() { return plugin; }
        public void cancel() { cancelled = true; }
        public boolean isCancelled() { return cancelled; }
    }

    public Server() {
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    /**
     * Looks up the exact name; a real server ignores case here.
     */
    public World getWorld(String name) { return worlds.get(name); }

    public Player getPlayer(UUID id) {
        Player player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = players.get(id);
        return player != null ? player : new UnknownPlayer(id, null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return new UnknownPlayer(offlineId(name), name);
    }

    public PluginCommand getPluginCommand(String name, Plugin plugin) {
        PluginCommand command = commands.get(name.toLowerCase());
        return command != null && command.getPlugin() == plugin ? command : null;
    }

    public String getPermissionDefault(String permission) { return permissionDefaults.get(permission); }

    // The host's part

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** Loads the plug-in named by plugin.yml on the class path, with its commands and permissions, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File dataFolder) throws ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, (String) description.get("name"), dataFolder);
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, c) -> commands.put(name,
                new PluginCommand(name, (String) c.get("description"), (String) c.get("usage"), plugin)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((node, p) ->
                permissionDefaults.put(node, String.valueOf(p.getOrDefault("default", "op"))));
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Joins a player by name (the same id each time, as an offline-mode server gives), standing at the first world's origin. */
    public Player join(String name) {
        OfflinePlayer known = getOfflinePlayer(name);
        if (known instanceof Player player) {
            player.setOnline(true);
            return player;
        }
        World world = worlds.values().iterator().next();
        Player player = new Player(offlineId(name), name, new Location(world, 0.5, world.getHighestBlockYAt(0, 0) + 1, 0.5));
        players.put(player.getUniqueId(), player);
        return player;
    }

    public void quit(Player player) {
        player.setOnline(false);
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs a command line (without the slash); false when no such command is declared. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** Asks the command's tab completer; a line ending in a space completes a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private boolean call(CancellableEvent event) {
        pluginManager.callEvent(event);
        return !event.isCancelled();
    }

    /** A chat line; when no listener cancels it, every online player receives it. */
    public boolean chat(Player player, String message) {
        if (!call(new AsyncPlayerChatEvent(player, message))) return false;
        // Sends the original text to every online player; a real server uses the event's possibly
        // changed message, format and recipients.
        players.values().stream().filter(Player::isOnline).forEach(p -> p.sendMessage("<" + player.getName() + "> " + message));
        return true;
    }

    /** Clicks a raw slot of the view the player has open (past the top inventory: their own); false when none is open or the click was cancelled. */
    public boolean click(Player player, int slot, boolean rightClick) {
        return player.getOpenInventory() != null && call(new InventoryClickEvent(player, player.getOpenInventory(), slot, rightClick));
    }

    public boolean interact(Player player, Action action, Block block) {
        return call(new PlayerInteractEvent(player, action, block));
    }

    public boolean breakBlock(Player player, Block block) {
        if (!call(new BlockBreakEvent(block, player))) return false;
        block.setType(Material.AIR);
        return true;
    }

    public boolean placeBlock(Player player, Block block, Material type) {
        Material before = block.getType();
        block.setType(type);
        if (call(new BlockPlaceEvent(block, player))) return true;
        block.setType(before);
        return false;
    }

    public boolean move(Player player, Location to) {
        if (!call(new PlayerMoveEvent(player, player.getLocation(), to))) return false;
        player.setLocation(to);
        return true;
    }

    /** One entity hits another; true when the hit was not cancelled. */
    public boolean attack(Entity attacker, Entity victim) {
        return call(new EntityDamageByEntityEvent(attacker, victim));
    }

    public ScheduledTask schedule(Plugin plugin, Entity entity, Consumer<ScheduledTask> body, Runnable retired, long delay, long period) {
        Task task = new Task(plugin, entity, body, retired, delay, period);
        tasks.add(task);
        return task;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** Advances the clock, running each task when it is due; a task whose entity is gone retires instead. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.nextRun > currentTick) continue;
                if (!task.entity.isValid()) {
                    task.cancelled = true;
                    if (task.retired != null) task.retired.run();
                    continue;
                }
                task.body.accept(task);
                task.nextRun += task.period;
                if (task.period <= 0) task.cancelled = true;
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }
}
