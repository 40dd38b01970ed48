// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
    boolean isOp();
    String getName();
}
