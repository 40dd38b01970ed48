/*
 * Returns a new empty list on every call, so /setarea gets no suggestions at any position.
 */
package com.vellerio.plugins.plotrequest.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Tab completion for /setarea, which takes a new area name, so nothing is offered.
 */
public class SetAreaTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list, unlike null, stops Bukkit from suggesting player names instead.
        return new ArrayList<>();
    }
}
