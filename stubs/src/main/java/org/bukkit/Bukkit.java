// Stand-in for the Bukkit server API: static access to the one running server.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static Logger getLogger() {
        return server.logger;
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    public static String getName() {
        return "Stand-in";
    }

    public static String getVersion() {
        return "stand-in";
    }

    /**
     * Always false here, while Bukkit reports the server's online-mode setting.
     */
    public static boolean getOnlineMode() {
        return false;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.world.players();
    }
}
