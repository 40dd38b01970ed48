// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

/** A command declared in a plug-in's plugin.yml. */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String description, String usage, Plugin plugin) {
        super(name, description, usage);
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
    public void setTabCompleter(TabCompleter tabCompleter) { this.tabCompleter = tabCompleter; }

    /** Runs the executor; a false answer shows the usage from plugin.yml. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // False with no executor or when disabled; Bukkit defaults the executor to the plug-in and
        // throws when disabled.
        if (executor == null || !plugin.isEnabled()) return false;
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && getUsage() != null) sender.sendMessage(getUsage().replace("<command>", label));
        return handled;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Empty without a completer; Bukkit suggests player names.
        return tabCompleter == null ? List.of() : tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
