// Stand-in for the Paper server API (a real server supplies this type); written from the plug-in's calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** A configuration parsed by SnakeYAML; a missing or broken file gives an empty one. */
public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> values) {
        super(values);
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        Object loaded = new Yaml().load(reader);
        @SuppressWarnings("unchecked")
        Map<String, Object> map = loaded instanceof Map ? (Map<String, Object>) loaded : null;
        return new YamlConfiguration(map);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException | RuntimeException e) {
            // Errors end here without a log line, whereas Bukkit logs read and parse failures
            // other than a missing file.
            return new YamlConfiguration(null);
        }
    }
}
