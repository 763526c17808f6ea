/*
 * Turns a configurable share of zombie spawns, plus each use of the spawngiant command, into
 * giants, which may be ridden by an invisible, invulnerable husk. onEnable loads the config into
 * fields and starts the repeating tasks. spawnGiant adds every giant to the shared giants list,
 * which the timers read and entityDeath prunes. The rider carries "giant" metadata, so it dies
 * when it damages something. A giant's death rolls the configured drops and kills its passengers.
 */
package pl.galtario.giants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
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
    File configFile = new File(getDataFolder(), "config.yml");
    FileConfiguration config;

    Metrics metrics = new Metrics(this, 14131);

    Random rnd = new Random();

    /**
     * Filled only by spawnGiant and emptied only on a giant's death, so a giant that becomes
     * invalid stays listed and is just skipped by the attack timer.
     */
    List<LivingEntity> giants = new ArrayList<>();

    boolean ai, headRotations, attack;
    double chance, attackDamage, attackReach, expandUp;
    long refreshDelay;

    Map<PotionEffectType, Integer> effects = new HashMap<>();
    Map<Material, List<Integer>> drops = new HashMap<>();

    @Override
    public void onEnable() {
        metrics.addCustomChart(new SimplePie("ram_allocation", () -> Long.toString(Runtime.getRuntime().maxMemory())));

        // The bundled config is copied only when none exists, so a server owner's edits are kept.
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
        config = YamlConfiguration.loadConfiguration(configFile);


        ai = config.getBoolean("ai", true);
        headRotations = config.getBoolean("headRotations", false);
        chance = config.getDouble("chance", 0.02);
        attackDamage = config.getDouble("attackDamage", 1);
        attackReach = config.getDouble("attackReach", 2);
        expandUp = config.getDouble("expandUp", 0);
        refreshDelay = config.getLong("refreshDelay", 0);

        // Each entry is "EFFECT:amplifier", e.g. "SPEED:1". A missing colon, a non-digit amplifier
        // (including a negative one) or an unknown name throws, and that entry is logged and
        // skipped. A repeated effect name overwrites the earlier amplifier.
        for (Object s : config.getList("effects", new ArrayList<>())) {
            try {
                String[] parts = ((String) s).split(":");
                if (!StringUtils.isNumeric(parts[1])) throw new IllegalArgumentException(parts[1] + " is not a number");
                PotionEffectType effectType = PotionEffectType.getByName(parts[0]);
                if (effectType == null) throw new IllegalArgumentException(parts[0] + " is not a PotionEffectType");
                Integer amplifier = Integer.valueOf(parts[1]);
                effects.put(effectType, amplifier);
            } catch (Exception e) {
                Bukkit.getLogger().severe("Exception while parsing "+s);
                e.printStackTrace();
            }
        }

        // Each entry is "MATERIAL:max:min:percent", e.g. "DIAMOND:3:1:50", stored in that order as
        // list indexes 0, 1 and 2, which entityDeath relies on. A second entry for the same
        // material replaces the first.
        for (Object s : config.getList("drops", new ArrayList<>())) {
            try {
                String[] parts = ((String) s).split(":");
                Material material = Material.getMaterial(parts[0]);
                if (material == null) throw new IllegalArgumentException(parts[0] + " is not a Material");

                List<Integer> data = new ArrayList<>();
                data.add(Integer.parseInt(parts[1]));
                data.add(Integer.parseInt(parts[2]));
                data.add(Integer.parseInt(parts[3]));

                drops.put(material, data);
            } catch (Exception e) {
                Bukkit.getLogger().severe("Exception while parsing "+s);
                e.printStackTrace();
            }
        }

        getServer().getPluginManager().registerEvents(this, this);

        getCommand("spawngiant").setExecutor(this);

        // Every hitDelay ticks (default 20, one second), each valid giant damages every player
        // inside its bounding box widened by attackReach sideways and expandUp upward. The damage
        // is attributed to the giant.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Entity e : giants) {
                    if (!e.isValid()) continue;
                    Collection<Entity> nearby = e.getWorld().getNearbyEntities(e.getBoundingBox().expand(attackReach, expandUp, attackReach), n -> n instanceof Player);
                    for (Entity p : nearby) {
                        ((LivingEntity) p).damage(attackDamage, e);
                    }
                }
            }
        }.runTaskTimer(this, 0, config.getLong("hitDelay", 20));

        // Runs off the main thread every refreshDelay ticks and copies the first husk rider's yaw
        // and pitch onto the giant, so the giant faces where its rider looks.
        if (headRotations) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    for (Entity e : giants) {
                        List<Entity> passengers = e.getPassengers();
                        if (passengers.size() > 0) {
                            passengers.removeIf(n -> n.getType() != EntityType.HUSK);
                            Location loc = passengers.get(0).getLocation();
                            e.setRotation(loc.getYaw(), loc.getPitch());
                        }
                    }
                }
            }.runTaskTimerAsynchronously(this, 0, refreshDelay);
        }
    }


    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Senders other than players are ignored. Returning true still suppresses the usage
        // message.
        if(!(sender instanceof Player)) {
            return true;
        }
        // A command-spawned giant always gets a rider, whatever the ai setting is.
        spawnGiant(true, ((Player) sender).getLocation());
        return true;
    }

    @EventHandler
    public void entitySpawn(EntitySpawnEvent e) {
        // nextDouble is in [0, 1), so a chance of 0.02 converts about 2 in 100 zombie spawns. The
        // zombie is cancelled and the giant takes its place. spawnGiant creates a giant and a
        // husk, not a zombie, so it doesn't re-trigger this handler.
        if (e.getEntityType() == EntityType.ZOMBIE && rnd.nextDouble() <= chance) {
            e.setCancelled(true);
            spawnGiant(ai, e.getLocation());
        }
    }

    @EventHandler
    public void entityDamage(EntityDamageByEntityEvent e) {
        // projectiles and other non-living damagers can't be the giant's rider
        if (!(e.getDamager() instanceof LivingEntity)) return;
        LivingEntity entity = (LivingEntity) e.getDamager();
        // Only riders made by spawnGiant carry this tag. Their invulnerability is lifted first so
        // that setting health to zero kills them.
        if (!entity.hasMetadata("giant")) return;
        entity.setInvulnerable(false);
        entity.setHealth(0.0);
    }

    @EventHandler
    public void entityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();
        // This matches any giant, not just ones this plugin spawned. For those, the list removal
        // does nothing, but drops still roll.
        if (entity.getType() != EntityType.GIANT) return;
        giants.remove(entity);
        for (Map.Entry<Material, List<Integer>> d : drops.entrySet()) {
            int max = d.getValue().get(0);
            int min = d.getValue().get(1);

            // The amount is uniform in [min, max]. For max 3 and min 1, nextInt(3) + 1 gives 1 to
            // 3. If min exceeds max, the bound is not positive and nextInt throws.
            ItemStack is = new ItemStack(d.getKey(), rnd.nextInt(max - min + 1) + min);
            // nextInt(100) yields 0 to 99, so a percent of 50 drops half the time, and 100 or more
            // always drops.
            if (rnd.nextInt(100) < d.getValue().get(2)) entity.getWorld().dropItemNaturally(entity.getLocation(), is);
        }
        // This kills the husk rider along with the giant.
        for(Entity p : entity.getPassengers()) ((LivingEntity) p).setHealth(0);
    }

    /**
     * The ai flag only decides whether a husk rider is attached. The rider is hidden by an
     * invisibility effect lasting Integer.MAX_VALUE ticks, and it is made persistent so it isn't
     * despawned.
     */
    LivingEntity spawnGiant(boolean ai, Location pos) {
        LivingEntity entity = (LivingEntity) pos.getWorld().spawnEntity(pos, EntityType.GIANT);
        if (ai) {
            LivingEntity passenger = (LivingEntity) pos.getWorld().spawnEntity(pos, EntityType.HUSK);
            new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1).apply(passenger);
            passenger.setCustomName("Giant");
            passenger.setCustomNameVisible(false);
            passenger.setInvulnerable(true);
            passenger.setPersistent(true);
            passenger.setMetadata("giant", new FixedMetadataValue(this, "y"));
            entity.addPassenger(passenger);
        }
        // The configured effects go on the giant itself, not the rider, with the same near-endless
        // duration.
        for (Map.Entry<PotionEffectType, Integer> t : effects.entrySet()) {
            PotionEffect effect = new PotionEffect(t.getKey(), Integer.MAX_VALUE, t.getValue());
            effect.apply(entity);
        }
        giants.add(entity);
        return entity;
    }
}
