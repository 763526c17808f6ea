// Stand-in for the Bukkit server API: loads a FileConfiguration from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) try (Reader in = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> values = new Yaml().load(in);
            if (values != null) config.values.putAll(values);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
