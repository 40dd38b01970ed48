// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
