// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    private final String description;
    private final String usage;

    protected Command(String name, String description, String usage) {
        this.name = name;
        this.description = description;
        // Keeps nulls; Bukkit defaults usage to / plus name.
        this.usage = usage;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getUsage() { return usage; }
}
