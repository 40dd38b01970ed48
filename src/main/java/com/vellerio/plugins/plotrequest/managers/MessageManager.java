/*
 * Loads the message file for the configured language and turns message paths into finished,
 * colour-translated text. getMessage substitutes placeholders, which callers build with
 * placeholder and addPlaceholder. sendMessage puts the configured prefix in front before sending,
 * and sendMessageFromPath chains the two.
 */
package com.vellerio.plugins.plotrequest.managers;

import com.vellerio.plugins.plotrequest.PlotRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads messages_<language>.yml from the data folder, copying the bundled file there on first
 * start. A reload builds a new instance, which reads the file again.
 */
public class MessageManager {
    private final PlotRequest plugin;
    private final FileConfiguration messages;

    public MessageManager(PlotRequest plugin) {
        this.plugin = plugin;
        String fileName = "messages_" + plugin.getConfigManager().getLanguage() + ".yml";
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            // Runs only when the file is missing, so edits to an existing copy are kept.
            plugin.saveResource(fileName, false);
        }
        this.messages = YamlConfiguration.loadConfiguration(file);
    }

    public String getMessage(String path) {
        return getMessage(path, Map.of());
    }

    /**
     * Replaces each {key} with its value, then translates colours, so colour codes in values are
     * translated too.
     */
    public String getMessage(String path, Map<String, String> placeholders) {
        // A missing path yields "Message not found: " plus the path rather than null, so callers
        // always get text.
        String message = messages.getString(path, "Message not found: " + path);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // replace changes every occurrence; for example, "Claim {name} was not found." with
            // name=Nope gives "Claim Nope was not found."
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return translateHexColorCodes(message);
    }

    /**
     * Returns a new mutable map, so addPlaceholder can add to it.
     */
    public static Map<String, String> placeholder(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static Map<String, String> addPlaceholder(Map<String, String> map, String key, String value) {
        map.put(key, value);
        return map;
    }

    public void sendMessage(CommandSender sender, String text) {
        // Prefix and text are joined by one space, giving for example "[PlotRequest] Claim Nope
        // was not found."; the prefix is used as the config returns it.
        sender.sendMessage(plugin.getConfigManager().getPrefix() + " " + text);
    }

    public void sendMessageFromPath(CommandSender sender, String path) {
        sendMessage(sender, getMessage(path));
    }

    public String translateHexColorCodes(String message) {
        return plugin.getConfigManager().translateHexColorCodes(message);
    }
}
