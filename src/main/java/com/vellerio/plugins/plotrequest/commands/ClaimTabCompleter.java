/*
 * Completes the first argument of /claim from a fixed subcommand list and offers nothing after it.
 * Its startingWith helper filters any stream of options by a case-insensitive prefix and is shared
 * with the admin completer.
 */
package com.vellerio.plugins.plotrequest.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Tab completion for /claim
 */
public class ClaimTabCompleter implements TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("request", "requestnear", "bounds", "settings", "delete");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return startingWith(SUBCOMMANDS.stream(), args[0]);
        }
        return new ArrayList<>();
    }

    /**
     * Keeps the options that start with the typed text, ignoring case. Also used by
     * AdminClaimTabCompleter.
     */
    static List<String> startingWith(Stream<String> options, String typed) {
        // Both sides are lowercased, so "Re" keeps "request" and "requestnear" in list order, and
        // empty typed text keeps every option.
        String prefix = typed.toLowerCase();
        return options.filter(option -> option.toLowerCase().startsWith(prefix)).collect(Collectors.toList());
    }
}
