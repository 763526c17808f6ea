// Stand-in for the Bukkit server API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    final String name, version, main;
    public final Map<String, Command> commands = new HashMap<>();

    /**
     * A missing name, version or main raises no error here; Bukkit rejects such a plugin.yml.
     */
    public PluginDescriptionFile(InputStream in) {
        Map<String, Object> yml = new Yaml().load(in);
        name = (String) yml.get("name");
        version = String.valueOf(yml.get("version"));
        main = (String) yml.get("main");
        for (Object command : ((Map<?, ?>) yml.getOrDefault("commands", Map.of())).keySet()) commands.put((String) command, new Command());
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }
}
