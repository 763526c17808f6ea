/*
 * A Bukkit plugin that turns some zombie spawns into giants and lets a player spawn one with the
 * spawngiant command. onEnable reads config.yml into the fields and parses the effects and drops
 * lists. It then registers the listener and command and starts the repeating tasks. spawnGiant is
 * the common spawn path: it adds each giant to the giants list, which both timers walk and
 * entityDeath prunes. When AI is on, a giant carries an invisible husk rider tagged with "giant"
 * metadata; the damage and death handlers use that tag and the passenger link to find and kill the
 * rider.
 */
package pl.galtario.giants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

public class Main extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Resolved when the plugin object is built, so it points at the plugin's own data folder.
     */
    File configFile = new File(getDataFolder(), "config.yml");
    FileConfiguration config;

    Metrics metrics = new Metrics(this, 14131);

    Random rnd = new Random();
    /**
     * Holds every giant made by spawnGiant until its death event removes it.
     */
    List<LivingEntity> giants = new ArrayList<>();

    boolean ai;
    boolean headRotations;
    boolean attack;

    double chance;
    double attackDamage;
    /**
     * Horizontal growth of each giant's bounding box for the player-damage area; expandUp is the
     * vertical growth.
     */
    double attackReach;
    double expandUp;

    /**
     * Period in ticks of the head-rotation timer.
     */
    long refreshDelay;

    /**
     * Maps each effect to its amplifier; the effect is applied at spawn with Integer.MAX_VALUE
     * duration.
     */
    Map<PotionEffectType, Integer> effects = new HashMap<>();
    /**
     * Each value is [min amount, max amount, percent chance], in that order.
     */
    Map<Material, List<Integer>> drops = new HashMap<>();

    @Override
    public void onEnable() {

        // Bukkit bStats
        metrics.addCustomChart(new SimplePie("ram_allocation", () -> Long.toString(Runtime.getRuntime().maxMemory())));

        // Bukkit config
        if (!configFile.exists()) saveResource("config.yml", false);
        // Loaded after the default file is copied, so a fresh install reads the bundled values.
        config = YamlConfiguration.loadConfiguration(configFile);

        // Bukkit booleans
        ai = config.getBoolean("ai", true);
        headRotations = config.getBoolean("headRotations", false);

        // Bukkit doubles
        chance = config.getDouble("chance", 0.02);
        attackDamage = config.getDouble("attackDamage", 1);
        attackReach = config.getDouble("attackReach", 2);
        expandUp = config.getDouble("expandUp", 0);

        // Bukkit longs
        refreshDelay = config.getLong("refreshDelay", 0);

        // Bukkit effect
        for (Object o : config.getList("effects", new ArrayList<>())) {
            try {
                // An entry looks like "SPEED:2", giving SPEED with amplifier 2. A failing entry is
                // logged and skipped, and the remaining entries are still parsed.
                String[] parts = ((String) o).split(":");

                if (!isNumeric(parts[1])) throw new IllegalArgumentException(parts[1] + " is not a number");

                PotionEffectType effectType = PotionEffectType.getByName(parts[0]);

                if (effectType == null) throw new IllegalArgumentException(parts[0] + " is not a PotionEffectType");

                // isNumeric accepts decimals like "1.5", which fail here and get logged.
                Integer amplifier = Integer.valueOf(parts[1]);

                effects.put(effectType, amplifier);
            } catch (Exception e) {
                Bukkit.getLogger().severe("Exception while parsing " + o);
                e.printStackTrace();
            }
        }

        // Bukkit drops
        for (Object o : config.getList("drops", new ArrayList<>())) {
            try {
                // An entry looks like "DIAMOND:1:3:50", meaning 1 to 3 diamonds at a 50% chance.
                // Fewer than four parts throws and is logged, extra parts are ignored, and a
                // repeated material overwrites the earlier one.
                String[] parts = ((String) o).split(":");

                getLogger().info(Arrays.asList(parts).subList(1, parts.length).toString());

                for (String s : Arrays.asList(parts).subList(1, parts.length)) {
                    if (!isNumeric(s)) {
                        throw new IllegalArgumentException(s + " is not a number");
                    }
                }

                Material material = Material.getMaterial(parts[0]);

                if (material == null) throw new IllegalArgumentException(parts[0] + " is not a Material");

                List<Integer> data = new ArrayList<>();
                data.add(Integer.parseInt(parts[1]));
                data.add(Integer.parseInt(parts[2]));
                data.add(Integer.parseInt(parts[3]));

                drops.put(material, data);
            } catch (Exception e) {
                Bukkit.getLogger().severe("Exception while parsing " + o);
                e.printStackTrace();
            }
        }

        // Bukkit listener
        getServer().getPluginManager().registerEvents(this, this);

        // Bukkit command
        getCommand("spawngiant").setExecutor(this);

        // Damage players standing near each giant
        new BukkitRunnable() { public void run() {
            // Runs every hitDelay ticks (default 20). Each player whose box meets the enlarged
            // giant box takes attackDamage, with the giant as the source. For example, reach 2 and
            // expandUp 0 widen the box by 2 blocks on every horizontal side.
            for (Entity e : giants) {
                // Dead or unloaded giants are skipped here but stay in the list until their death
                // event.
                if (!e.isValid()) continue;

                Collection<Entity> nearby = e.getWorld()
                        .getNearbyEntities(e.getBoundingBox().expand(attackReach, expandUp, attackReach),
                                n -> (n instanceof Player));

                nearby.forEach((p) -> {
                    ((LivingEntity) p).damage(attackDamage, e);
                });
            }
        }}.runTaskTimer(this, 0, config.getLong("hitDelay", 20));

        if (headRotations) {
            // Turn each giant to face the way its husk rider looks
            new BukkitRunnable() { public void run() {
                // Sets each giant's yaw and pitch to those of its first husk passenger, so the
                // body follows where the AI rider looks.
                for (Entity e : giants) {
                    List<Entity> passengers = e.getPassengers();

                    if (passengers.size() > 0) {
                        passengers.removeIf((n) -> n.getType() != EntityType.HUSK);
                        Location loc = passengers.get(0).getLocation();
                        e.setRotation(loc.getYaw(), loc.getPitch());
                    }
                }
            }}.runTaskTimerAsynchronously(this, 0L, refreshDelay);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Non-players are ignored; returning true keeps Bukkit from printing usage. The command
        // always spawns with AI, whatever the ai setting.
        if (!(sender instanceof Player)) return true;

        spawnGiant(true, ((Player) sender).getLocation());

        return true;
    }

    @EventHandler
    public void entitySpawn(EntitySpawnEvent e) {
        // nextDouble is in [0, 1), so a chance of 0.02 replaces about 2% of zombie spawns, and a
        // chance of 1 replaces all of them.
        if (e.getEntityType() == EntityType.ZOMBIE && rnd.nextDouble() <= chance) {
            e.setCancelled(true);

            spawnGiant(ai, e.getLocation());
        }
    }

    @EventHandler
    public void entityDamage(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof LivingEntity)) return;
        LivingEntity entity = (LivingEntity) e.getDamager();

        // Only the husk rider carries this tag, so the rider is killed when it deals damage. Its
        // invulnerability has to be cleared first.
        if (entity.hasMetadata("giant")) {
            entity.setInvulnerable(false);
            entity.setHealth(0);
        }
    }

    @EventHandler
    public void entityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();

        // Any giant death rolls the drops, including giants not spawned here; for those, the list
        // removal does nothing.
        if (entity.getType() == EntityType.GIANT) {
            giants.remove(entity);

            for (Map.Entry<Material, List<Integer>> d : drops.entrySet()) {
                int min = d.getValue().get(0);
                int max = d.getValue().get(1);

                // Amount is uniform over min..max inclusive: min 1, max 3 gives nextInt(3) + 1,
                // which is 1 to 3.
                ItemStack is = new ItemStack(d.getKey(), rnd.nextInt(max - min + 1) + min);

                // nextInt(100) is 0..99, so a value of 50 drops half the time and 100 or more
                // always drops.
                if (rnd.nextInt(100) < d.getValue().get(2)) {
                    entity.getWorld().dropItemNaturally(entity.getLocation(), is);
                }
            }

            // Kills the riders so an invisible husk does not outlive its giant.
            for (Entity p : entity.getPassengers()) {
                ((LivingEntity) p).setHealth(0);
            }
        }
    }

    /**
     * Used by both the command and the spawn listener; when ai is false, the giant gets no rider
     * and only the configured effects.
     */
    LivingEntity spawnGiant(boolean ai, Location pos) {
        LivingEntity entity = (LivingEntity) pos.getWorld().spawnEntity(pos, EntityType.GIANT);

        if (ai) {
            // Invisible husk rider that gives the giant its AI
            LivingEntity passenger = (LivingEntity) pos.getWorld().spawnEntity(pos, EntityType.HUSK);
            PotionEffect effect = new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1);
            effect.apply(passenger);
            passenger.setInvulnerable(true);
            passenger.setPersistent(true);
            // This tag is what entityDamage checks to recognise the rider.
            passenger.setMetadata("giant", new FixedMetadataValue(this, "y"));
            passenger.setHealth(20);
            entity.addPassenger(passenger);
        }

        for (Map.Entry<PotionEffectType, Integer> t : effects.entrySet()) {
            PotionEffect effect = new PotionEffect(t.getKey(), Integer.MAX_VALUE, t.getValue());
            effect.apply(entity);
        }

        giants.add(entity);

        return entity;
    }

    /**
     * Returns true for any text Double.parseDouble accepts, so decimals such as "1.5" also pass.
     */
    public static boolean isNumeric(String strNum) {
        if (strNum == null) return false;

        try {
            Double.parseDouble(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }

        return true;
    }

}
