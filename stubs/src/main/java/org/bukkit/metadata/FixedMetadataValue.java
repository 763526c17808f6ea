// Stand-in for the Bukkit server API: a value that a plug-in tags an entity with.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue {
    final Plugin owner;
    final Object value;

    public FixedMetadataValue(Plugin owner, Object value) {
        this.owner = owner;
        this.value = value;
    }
}
