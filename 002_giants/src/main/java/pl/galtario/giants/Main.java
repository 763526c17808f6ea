/*
 * Turns a share of natural zombie spawns, and the spawngiant command, into giants that can carry a
 * hidden husk rider, hurt nearby players on a timer, get configured potion effects and drop
 * configured items on death. onEnable reads config.yml into the fields, registers the listeners
 * and the command, and starts the repeating tasks. spawnGiant adds each giant to the shared giants
 * list that those tasks walk, and the death handler removes it. Parsing must finish before any
 * spawn, since spawnGiant and the death handler read the effects and drops maps.
 */
package pl.galtario.giants;

import java.io.File;
import java.util.ArrayList;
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

	File configFile = new File(getDataFolder(), "config.yml");
	FileConfiguration config;

	Metrics metrics = new Metrics(this, 14131);
	Random rnd = new Random();
	/**
	 * Giants made by spawnGiant; both timers iterate it, and entries leave only through the death
	 * handler.
	 */
	List<LivingEntity> giants = new ArrayList<>();
	boolean ai, headRotations, attack;
	double chance, attackDamage, attackReach, expandUp;
	long refreshDelay;
	Map<PotionEffectType, Integer> effects = new HashMap<>();
	Map<Material, List<Integer>> drops = new HashMap<>();

	@Override
	public void onEnable() {
		this.metrics.addCustomChart(new SimplePie("ram_allocation", () -> Long.toString(Runtime.getRuntime().maxMemory())));

		if(!configFile.exists())
			saveResource("config.yml", false);
		// Keys absent from the file fall back to the default passed in each getter call.
		config = YamlConfiguration.loadConfiguration(configFile);
		ai = config.getBoolean("ai", true);
		headRotations = config.getBoolean("headRotations", false);
		chance = config.getDouble("chance", 0.02);

		attackDamage = config.getDouble("attackDamage", 1d);
		attackReach = config.getDouble("attackReach", 2d);
		expandUp = config.getDouble("expandUp", 0d);
		refreshDelay = config.getLong("refreshDelay", 0L);

		// Each entry reads NAME:amplifier, so "SPEED:2" maps SPEED to 2; a bad entry is logged and
		// skipped without stopping the loop. isNumeric also accepts decimals such as 1.5, which
		// then fail in Integer.valueOf and land in the same catch.
		for(Object o : config.getList("effects", new ArrayList<>())) {
			try {
				String[] parts = ((String) o).split(":");
				if(!isNumeric(parts[1]))
					throw new IllegalArgumentException(parts[1] + " is not a number");
				PotionEffectType effectType = PotionEffectType.getByName(parts[0]);
				if(effectType == null)
					throw new IllegalArgumentException(parts[0] + " is not a PotionEffectType");
				Integer amplifier = Integer.valueOf(parts[1]);
				effects.put(effectType, amplifier);
			} catch (Exception e) {
				Bukkit.getLogger().severe("Exception while parsing " + o);
				e.printStackTrace();
			}
		}

		// Each entry reads MATERIAL:max:min:percent, e.g. "DIAMOND:3:1:50"; fewer than three
		// numbers throws on parts[3] and is logged, extra numbers are checked but ignored, and a
		// repeated material keeps its last entry.
		for(Object o : config.getList("drops", new ArrayList<>())) {
			try {
				String[] parts = ((String) o).split(":");
				// parts[0] is the material name, the rest must be numbers
				for(int i = 1; i < parts.length; i++)
					if(!isNumeric(parts[i]))
						throw new IllegalArgumentException(parts[i] + " is not a number");
				Material material = Material.getMaterial(parts[0]);
				if(material == null)
					throw new IllegalArgumentException(parts[0] + " is not a Material");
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

		getServer().getPluginManager().registerEvents(this, this);
		getCommand("spawngiant").setExecutor(this);

		// Every hitDelay ticks (default 20) each valid giant damages all players inside its
		// bounding box grown by attackReach on both horizontal axes and by expandUp above and
		// below, naming the giant as the damage source.
		new BukkitRunnable() {
			@Override
			public void run() {
				for(LivingEntity e : giants) {
					if(!e.isValid())
						continue;

					Collection<Entity> nearby = e.getWorld().getNearbyEntities(e.getBoundingBox().expand(attackReach, expandUp, attackReach), n -> n instanceof Player);

					for(Entity p : nearby) {
						((LivingEntity) p).damage(attackDamage, e);
					}
				}
			}
		}.runTaskTimer(this, 0L, config.getLong("hitDelay", 20));

		// Every refreshDelay ticks each giant copies the yaw and pitch of its first husk
		// passenger, so it faces where its rider looks.
		if(headRotations) {
			new BukkitRunnable() {
				@Override
				public void run() {
					for(LivingEntity e : giants) {
						List<Entity> passengers = e.getPassengers();
						if(passengers.size() > 0) {
							passengers.removeIf(n -> n.getType() != EntityType.HUSK);
							Location loc = passengers.get(0).getLocation();
							e.setRotation(loc.getYaw(), loc.getPitch());
						}
					}
				}
			}.runTaskTimerAsynchronously(this, 0L, refreshDelay);
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Non-player senders are ignored; a player gets a giant at their own location, always with
		// the husk rider.
		if(!(sender instanceof Player))
			return true;
		spawnGiant(true, ((Player) sender).getLocation());
		return true;
	}

	@EventHandler
	public void entitySpawn(EntitySpawnEvent e) {
		if(e.getEntityType() != EntityType.ZOMBIE)
			return;

		// nextDouble is in [0, 1), so a chance of 0.02 replaces about 2 in 100 zombie spawns with
		// a giant.
		if(rnd.nextDouble() <= chance) {
			e.setCancelled(true);
			spawnGiant(ai, e.getLocation());
		}
	}

	@EventHandler
	public void entityDamage(EntityDamageByEntityEvent e) {
		if(!(e.getDamager() instanceof LivingEntity))
			return;
		LivingEntity entity = (LivingEntity) e.getDamager();
		// Only husk riders get the giant metadata, so a husk that deals damage is made vulnerable
		// and killed at once.
		if(entity.hasMetadata("giant")) {
			entity.setInvulnerable(false);
			entity.setHealth(0);
		}
	}
	
	@EventHandler
	public void entityDeath(EntityDeathEvent e) {
		LivingEntity entity = e.getEntity();
		if(entity.getType() != EntityType.GIANT)
			return;
		
		giants.remove(entity);
		
		for(Map.Entry<Material, List<Integer>> d : drops.entrySet()) {
			// For DIAMOND:3:1:50, nextInt(3) + 1 gives a count of 1 to 3, and nextInt(100) < 50
			// holds for 50 of 100 values, so the stack drops half the time.
			int max = d.getValue().get(0);
			int min = d.getValue().get(1);
			ItemStack is = new ItemStack(d.getKey(), rnd.nextInt((max - min) + 1) + min);

			if(rnd.nextInt(100) < d.getValue().get(2)) {
				entity.getWorld().dropItemNaturally(entity.getLocation(), is);
			}
		}
		
		// Riders die with their giant; the cast takes each passenger to be a living entity.
		for(Entity p : entity.getPassengers())
			((LivingEntity) p).setHealth(0);
	}

	LivingEntity spawnGiant(boolean ai, Location pos) {
		LivingEntity entity = (LivingEntity) pos.getWorld().spawnEntity(pos, EntityType.GIANT);
		if(ai) {
			LivingEntity passenger = (LivingEntity) pos.getWorld().spawnEntity(pos, EntityType.HUSK);
			// The effect lasts Integer.MAX_VALUE ticks, so the rider stays hidden; persistence
			// keeps it from despawning.
			PotionEffect effect = new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1);
			effect.apply(passenger);
			passenger.setCustomNameVisible(false);
			passenger.setInvulnerable(true);
			passenger.setPersistent(true);
			passenger.setMetadata("giant", new FixedMetadataValue(this, "y"));
			passenger.setHealth(20);
			entity.addPassenger(passenger);
		}

		// Configured effects get the same endless duration with their parsed amplifier.
		for(Map.Entry<PotionEffectType, Integer> t : effects.entrySet()) {
			PotionEffect effect = new PotionEffect(t.getKey(), Integer.MAX_VALUE, t.getValue());
			effect.apply(entity);
		}

		giants.add(entity);
		return entity;
	}
	
	/**
	 * True for anything Double.parseDouble accepts, including decimals and signs; null gives
	 * false.
	 */
	public static boolean isNumeric(String strNum) {
		if (strNum == null) {
			return false;
		}
		try {
			Double.parseDouble(strNum);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

}
