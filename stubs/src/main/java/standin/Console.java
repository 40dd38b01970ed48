// Stand-in for the Paper server's console: starts the stand-in server with one world, loads and enables the
// plug-in from plugin.yml, then reads lines from standard input (see the README) and prints what players receive.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Splits each input line into whitespace-separated words, skipping blank lines and lines starting
 * with #, and picks an action from the first word (op, wait, group) or the second (a slash
 * command, chat, tab, click, left, right, move, break, place, hit). Each player name goes through
 * server.join before use. Commands and clicks print the player's open inventory afterwards. A
 * RuntimeException on one line is printed and reading continues, and the plug-in is disabled once
 * input ends.
 */
public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        World world = server.createWorld("world");
        LuckPermsStandIn luckPerms = List.of(args).contains("luckperms") ? LuckPermsStandIn.register(server) : null;
        Player.messageSink = (player, message) -> System.out.println("[" + player.getName() + "] " + ChatColor.stripColor(message));
        JavaPlugin plugin = server.loadPlugin(new File("run", "PlotRequest"));
        System.out.println(plugin.getName() + (plugin.isEnabled() ? " enabled" : " is disabled") + "; type commands, end with Ctrl-D");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String text = line.stripLeading();
            String[] w = text.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            try {
                if (w[0].equals("op")) {
                    server.join(w[1]).setOp(true);
                } else if (w[0].equals("wait")) {
                    server.tick(20L * Long.parseLong(w[1]));
                } else if (w[0].equals("group") && luckPerms != null) {
                    luckPerms.setGroup(server.join(w[1]).getUniqueId(), w[2]);
                } else if (w.length > 1 && w[1].startsWith("/")) {
                    Player player = server.join(w[0]);
                    server.dispatchCommand(player, text.substring(text.indexOf('/') + 1).trim());
                    show(player);
                } else if (w.length > 2 && w[1].equals("chat")) {
                    server.chat(server.join(w[0]), text.substring(w[0].length() + 6));
                } else if (w.length > 2 && w[1].equals("tab")) {
                    System.out.println("[" + w[0] + "] tab: " + server.tabComplete(server.join(w[0]), text.substring(text.indexOf('/') + 1)));
                } else if (w.length > 2 && w[1].equals("click")) {
                    Player player = server.join(w[0]);
                    server.click(player, Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right"));
                    show(player);
                } else if (w.length > 4 && (w[1].equals("left") || w[1].equals("right"))) {
                    server.interact(server.join(w[0]), w[1].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block(world, w));
                } else if (w.length > 4 && w[1].equals("move")) {
                    server.move(server.join(w[0]), new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
                } else if (w.length > 4 && w[1].equals("break")) {
                    server.breakBlock(server.join(w[0]), block(world, w));
                } else if (w.length > 5 && w[1].equals("place")) {
                    server.placeBlock(server.join(w[0]), block(world, w), Material.valueOf(w[5]));
                } else if (w.length > 2 && w[1].equals("hit")) {
                    server.attack(server.join(w[0]), server.join(w[2]));
                } else {
                    System.out.println("Unknown line: " + line);
                }
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.getPluginManager().disablePlugin(plugin);
    }

    /** The block at the coordinates in words 2 to 4 of a line. */
    private static Block block(World world, String[] w) {
        return world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
    }

    /** Prints the inventory the player has open, slot by slot. */
    private static void show(Player player) {
        Inventory open = player.getOpenInventory();
        if (open == null) return;
        StringBuilder text = new StringBuilder("open: " + open.getTitle());
        for (int slot = 0; slot < open.getSize(); slot++) {
            ItemStack item = open.getItem(slot);
            if (item != null) text.append(" | ").append(slot).append(": ").append(item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName() : item.getType());
        }
        System.out.println("[" + player.getName() + "] " + ChatColor.stripColor(text.toString()));
    }
}
