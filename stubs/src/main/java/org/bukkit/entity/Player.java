// Stand-in for the Bukkit server API: a player, who can run commands.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender {
    public String name;

    public Player(int id, Location location) {
        super(id, EntityType.PLAYER, location);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return super.toString() + " player " + name;
    }
}
