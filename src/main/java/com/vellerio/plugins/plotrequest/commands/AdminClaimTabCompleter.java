/*
 * Offers completions for the admin claim command. The first argument completes from a fixed
 * subcommand list. The second argument, after deleteclaim or tp, completes from the names of every
 * claim the claim manager holds. Both go through ClaimTabCompleter.startingWith, so matching is a
 * case-insensitive prefix test.
 */
package com.vellerio.plugins.plotrequest.commands;

import com.vellerio.plugins.plotrequest.PlotRequest;
import com.vellerio.plugins.plotrequest.models.Claim;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Tab completion for /adminclaim; deleteclaim and tp also complete claim names.
 */
public class AdminClaimTabCompleter implements TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("tool", "gui", "deleteclaim", "tp", "reload");

    private final PlotRequest plugin;

    public AdminClaimTabCompleter(PlotRequest plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return ClaimTabCompleter.startingWith(SUBCOMMANDS.stream(), args[0]);
        }
        // The subcommand check ignores case too, so TP also gets claim names; a third or later
        // argument gets an empty list.
        if (args.length == 2 && (args[0].equalsIgnoreCase("deleteclaim") || args[0].equalsIgnoreCase("tp"))) {
            return ClaimTabCompleter.startingWith(
                    plugin.getClaimManager().getAllClaims().stream().map(Claim::getName), args[1]);
        }
        return new ArrayList<>();
    }
}
