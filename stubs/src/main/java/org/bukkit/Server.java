// Stand-in for the Bukkit server API: a console server with one world, which loads the plug-in jars
// in plugins/, counts ticks and runs the tasks scheduled for them.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server implements BukkitScheduler {
    public final Logger logger = Logger.getLogger("Server");
    public final File pluginsFolder;
    public final World world = new World();
    public final List<JavaPlugin> plugins = new ArrayList<>();
    final PluginManager pluginManager = new PluginManager();
    final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    final CommandSender console = () -> "CONSOLE";
    volatile long ticks;

    /** Loads and enables each plug-in jar in the folder's plugins/. */
    public Server(File folder) {
        // Each new Server takes over the static slot without a check, unlike Bukkit.setServer,
        // which refuses to replace a server once set.
        Bukkit.server = this;
        pluginsFolder = new File(folder, "plugins");
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
                try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                    JavaPlugin.loading = new PluginDescriptionFile(in);
                }
                JavaPlugin plugin = (JavaPlugin) loader.loadClass(JavaPlugin.loading.getMain()).getDeclaredConstructor().newInstance();
                plugins.add(plugin);
                logger.info("Enabling " + JavaPlugin.loading.getName() + " " + JavaPlugin.loading.getVersion());
                // Each plug-in is enabled as soon as it is built and gets no onLoad call, unlike
                // Bukkit, which loads every plug-in and calls onLoad before enabling any.
                plugin.setEnabled(true);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The plugin argument is ignored, so a disabled plug-in can still schedule; Bukkit ties
        // each task to its plug-in and refuses a task from a plug-in that is not enabled.
        return schedule(new BukkitTask(task, ticks + 1, 0));
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(new BukkitTask(task, ticks + Math.max(delay, 1), Math.max(period, 1)));
    }

    BukkitTask schedule(BukkitTask task) {
        tasks.add(task);
        return task;
    }

    /** One tick passes: each task due runs, a one-off task once. */
    public void tick() {
        ticks++;
        for (BukkitTask task : tasks) {
            if (task.next > ticks) continue;
            try {
                task.task.run();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Task threw", e);
            }
            if (task.period == 0) tasks.remove(task);
            else task.next += task.period;
        }
    }

    /** Runs one console line and tells what it did. */
    public String run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "join":
                    Player player = (Player) world.spawnEntity(at(a), EntityType.PLAYER);
                    player.name = a[1];
                    return "joined: " + player;
                case "as":
                    for (Player p : world.players()) if (p.getName().equals(a[1])) return command(p, Arrays.copyOfRange(a, 2, a.length));
                    return "no player " + a[1];
                case "spawn":
                    LivingEntity spawned = (LivingEntity) world.spawnEntity(at(a), EntityType.valueOf(a[1].toUpperCase()));
                    return spawned.isValid() ? "spawned: " + spawned : "the spawn of " + spawned.type + " was cancelled";
                case "hit":
                    LivingEntity target = world.entity(a[2]);
                    target.damage(Double.parseDouble(a[3]), world.entity(a[1]));
                    return "hit: " + target;
                case "kill":
                    world.entity(a[1]).setHealth(0);
                    return "killed " + a[1];
                case "look":
                    LivingEntity turned = world.entity(a[1]);
                    turned.setRotation(Float.parseFloat(a[2]), Float.parseFloat(a[3]));
                    return "turned: " + turned;
                case "tick":
                    for (int n = a.length > 1 ? Integer.parseInt(a[1]) : 1; n > 0; n--) tick();
                    return "tick " + ticks;
                case "list":
                    StringBuilder list = new StringBuilder();
                    world.entities.forEach(e -> list.append(e).append('\n'));
                    world.items.forEach((item, at) -> list.append("item ").append(item).append(" at ").append(at).append('\n'));
                    return list.append(world.entities.size()).append(" entities, ").append(world.items.size()).append(" items").toString();
                default:
                    return command(console, a);
            }
        } catch (RuntimeException e) {
            return "error: " + e;
        }
    }

    Location at(String[] a) {
        return new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), 0, 0);
    }

    String command(CommandSender sender, String[] a) {
        for (JavaPlugin plugin : plugins) {
            Command command = plugin.getCommand(a[0]);
            if (command != null) return sender.getName() + " ran " + a[0] + ": " + command.execute(sender, a[0], Arrays.copyOfRange(a, 1, a.length));
        }
        return "unknown command: " + a[0];
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s %3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) System.out.println(server.run(line));
        server.plugins.forEach(plugin -> plugin.setEnabled(false));
        System.exit(0);
    }
}
