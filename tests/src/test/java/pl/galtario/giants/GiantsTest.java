/*
 * Runs each test once for each of three built plug-in parts: start copies that part's jar from
 * ../<part>/target into a fresh temporary server folder, optionally writing a config.yml first,
 * and builds a Server whose constructor loads and enables the jar. The tests then drive the world
 * through Server.run console lines such as join, as, spawn, hit, kill, look and tick, and check
 * entities, potion effects, dropped items, the captured server log and private plug-in fields read
 * by reflection. start must run before join, all and one, which read the server it stores.
 */
package pl.galtario.giants;

import static org.bukkit.entity.EntityType.GIANT;
import static org.bukkit.entity.EntityType.HUSK;
import static org.bukkit.entity.EntityType.ZOMBIE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The jobs of each built plug-in jar, started in a fresh stand-in server as the server loads plugins/. */
class GiantsTest {
    /**
     * Logger.getLogger returns the same named logger that Server keeps, so a handler added here
     * sees the server's log.
     */
    static final Logger SERVER_LOG = Logger.getLogger("Server");

    /**
     * A method carrying this becomes a parameterized test, run once for each part name given as
     * its String argument; runtime retention lets JUnit find it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @ParameterizedTest
    @ValueSource(strings = {"001_giants", "002_giants", "003_giants"})
    @interface EachPart {
    }

    @TempDir
    Path dir;
    /**
     * Set by start; a second start in the same test replaces it.
     */
    Server server;

    /** Starts a server with the part's jar in plugins/ and, when given, these lines as plugins/Giants/config.yml. */
    Server start(String part, String... config) throws IOException {
        // Each call gets a new temporary folder named after the part, so a test that starts twice
        // gets separate servers.
        Path data = Files.createDirectories(Files.createTempDirectory(dir, part).resolve("plugins/Giants"));
        // The jar path is relative to the working directory, so the parts must be built first; the
        // jar lands beside Giants in plugins/.
        Files.copy(Path.of("..", part, "target", part + ".jar"), data.resolveSibling(part + ".jar"));
        // Without lines no config.yml exists, and the plug-in then copies its shipped one, as the
        // first test checks.
        if (config.length > 0) Files.write(data.resolve("config.yml"), List.of(config));
        // Two levels up from plugins/Giants is the folder Server searches; its constructor enables
        // the jar before returning, so the config must already be written.
        return server = new Server(data.getParent().getParent().toFile());
    }

    /** A drops entry in the part's own order: 001 reads min before max, 002 and 003 max before min. */
    static String drop(String part, String material, int min, int max, int percent) {
        // Example: drop("002_giants", "DIAMOND", 2, 3, 100) gives "  - DIAMOND:3:2:100", and for
        // 001 it gives "  - DIAMOND:2:3:100", a YAML list item under drops:.
        return "  - " + material + ":" + (part.equals("001_giants") ? min + ":" + max : max + ":" + min) + ":" + percent;
    }

    Player join(String name, double x) {
        server.run("join " + name + " " + x + " 64 0");
        // spawnEntity appends, so the last entity is the new player unless a handler cancelled its
        // spawn.
        return (Player) server.world.entities.get(server.world.entities.size() - 1);
    }

    List<LivingEntity> all(EntityType type) {
        return server.world.entities.stream().filter(e -> e.type == type).toList();
    }

    LivingEntity one(EntityType type) {
        List<LivingEntity> found = all(type);
        assertEquals(1, found.size(), type + " in the world");
        return found.get(0);
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the object's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @EachPart
    void enableCopiesTheShippedConfigOnceAndReadsIt(String part) throws IOException {
        // JavaPlugin sets its enabled flag only after onEnable returns, so true means onEnable did
        // not throw.
        assertTrue(start(part).plugins.get(0).isEnabled());
        Path config = server.pluginsFolder.toPath().resolve("Giants/config.yml");
        assertEquals(Files.readString(Path.of("..", part, "src/main/resources/config.yml")), Files.readString(config));

        // A second server on the same folder must leave the edited file untouched and read it:
        // with chance 1 the zombie spawn yields a giant.
        Files.writeString(config, "chance: 1\n");
        server = new Server(server.pluginsFolder.getParentFile());
        assertEquals("chance: 1\n", Files.readString(config));
        server.run("spawn zombie 0 64 0");
        one(GIANT);
    }

    @EachPart
    void metricsGetTheRamAllocationPie(String part) throws Exception {
        Object metrics = field(start(part).plugins.get(0), "metrics");
        assertEquals("pl.galtario.giants.bukkit.Metrics", metrics.getClass().getName());
        // Takes the first chart in customCharts as the pie.
        Object pie = ((Set<?>) field(field(metrics, "metricsBase"), "customCharts")).iterator().next();
        BiConsumer<String, Throwable> errors = (message, e) -> fail(message, e);
        String json = pie.getClass().getMethod("getRequestJsonObject", BiConsumer.class, boolean.class).invoke(pie, errors, true).toString();
        // The JSON must name the ram_allocation chart and hold this JVM's max memory as a quoted
        // value.
        assertTrue(json.contains("\"ram_allocation\"") && json.contains("\"" + Runtime.getRuntime().maxMemory() + "\""), json);
    }

    @EachPart
    void effectsAndDropsLoadGoodEntriesAndLogAndSkipBadOnes(String part) throws IOException {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures the log only while the plug-in enables; the handler buffers, hence the flush.
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        SERVER_LOG.addHandler(handler);
        // Two good entries, SPEED:2 and the DIAMOND drop, among six bad ones: no colon, unknown
        // names, a non-number and a drop with too few fields.
        start(part, "effects:", "  - SPEED:2", "  - 7", "  - BOGUS:1", "  - REGENERATION:x",
                "drops:", drop(part, "DIAMOND", 1, 1, 100), "  - BOGUS:1:1:100", "  - IRON_INGOT:1:1", "  - ROTTEN_FLESH:x:1:100");
        SERVER_LOG.removeHandler(handler);
        handler.flush();
        // "SEVERE: Exception while parsing " is 32 characters, so substring(32) leaves the raw
        // entry.
        List<String> skipped = log.toString().lines().filter(line -> line.startsWith("SEVERE: Exception while parsing ")).map(line -> line.substring(32)).toList();
        assertEquals(List.of("7", "BOGUS:1", "REGENERATION:x", "BOGUS:1:1:100", "IRON_INGOT:1:1", "ROTTEN_FLESH:x:1:100"), skipped);

        join("steve", 0);
        server.run("as steve spawngiant");
        LivingEntity giant = one(GIANT);
        assertEquals(Set.of(PotionEffectType.SPEED), giant.effects.keySet());
        assertEquals(List.of(2, Integer.MAX_VALUE), List.of(giant.effects.get(PotionEffectType.SPEED).amplifier, giant.effects.get(PotionEffectType.SPEED).duration));
        server.run("kill " + giant.id);
        // The only good drop, 1 to 1 at 100 percent, gives exactly one stack of 1 diamond.
        assertEquals("[1 DIAMOND]", server.world.items.keySet().toString());
    }

    @EachPart
    void spawngiantPutsAGiantWithItsHiddenRiderAtThePlayer(String part) throws IOException {
        start(part);
        Player steve = join("steve", 5);
        // The console is not a player, so its spawngiant must add nothing.
        server.run("spawngiant");
        assertTrue(all(GIANT).isEmpty(), "the console gets no giant");

        server.run("as steve spawngiant");
        LivingEntity giant = one(GIANT), rider = one(HUSK);
        // Compared as text, which covers coordinates, yaw and pitch.
        assertEquals(steve.location.toString(), giant.location.toString());
        assertEquals(List.of(rider), giant.passengers);
        assertTrue(rider.invulnerable && rider.persistent && rider.hasMetadata("giant"));
        assertTrue(rider.effects.containsKey(PotionEffectType.INVISIBILITY));
        assertEquals(part.equals("003_giants") ? "Giant" : null, rider.customName);
    }

    @EachPart
    void zombieSpawnsTurnIntoRiddenGiants(String part) throws IOException {
        start(part, "chance: 1");
        server.run("spawn zombie 0 64 0");
        server.run("spawn husk 9 64 0");
        // The zombie's spawn is cancelled in favour of a giant with one husk rider, while the husk
        // spawned at x 9 stays, giving two husks.
        assertTrue(all(ZOMBIE).isEmpty());
        assertEquals(1, one(GIANT).passengers.size());
        assertEquals(2, all(HUSK).size(), "the rider and the husk spawned as usual");
    }

    @EachPart
    void noRiderWithoutAiAndNoGiantAtChanceZero(String part) throws IOException {
        start(part, "chance: 1", "ai: false");
        server.run("spawn zombie 0 64 0");
        assertEquals(List.of(), one(GIANT).passengers);
        assertTrue(all(HUSK).isEmpty());

        // This second start uses a new folder; at chance 0 the zombie stays a zombie.
        start(part, "chance: 0");
        server.run("spawn zombie 0 64 0");
        one(ZOMBIE);
        assertTrue(all(GIANT).isEmpty());
    }

    @EachPart
    void giantsHitPlayersInReachEveryHitDelayTicks(String part) throws IOException {
        start(part, "chance: 1", "ai: false", "hitDelay: 5", "attackDamage: 3", "attackReach: 3");
        server.run("spawn zombie 0 64 0");
        // The giant's box spans x -1.8 to 1.8, near's 4.1 to 4.7 and far's 5.7 to 6.3, gaps of 2.3
        // and 3.9, so with reach 3 only near is hit.
        Player near = join("near", 4.4), far = join("far", 6);
        server.run("tick 1");
        assertEquals(17, near.health);
        // After 20 to 17 on tick 1, ticks 2 to 7 must bring exactly one more hit of 3, as at tick
        // 6 with a delay of 5.
        server.run("tick 6");
        assertEquals(14, near.health);
        assertEquals(20, far.health);
    }

    @EachPart
    void theRiderDiesWhenItHits(String part) throws IOException {
        start(part);
        Player steve = join("steve", 0);
        server.run("as steve spawngiant");
        // hit names the attacker first: the husk rider hits steve for 1, after which the rider
        // must be gone and the giant left.
        server.run("hit " + one(HUSK).id + " " + steve.id + " 1");
        assertTrue(all(HUSK).isEmpty());
        one(GIANT);
    }

    @EachPart
    void deadGiantsDropLootInTheirRangeAndTakeTheirRiders(String part) throws Exception {
        start(part, "drops:", drop(part, "DIAMOND", 2, 3, 100), drop(part, "IRON_INGOT", 1, 1, 0));
        join("steve", 0);
        for (int i = 0; i < 20; i++) {
            server.run("as steve spawngiant");
            server.run("kill " + one(GIANT).id);
        }
        Set<String> drops = new HashSet<>();
        server.world.items.keySet().forEach(item -> drops.add(item.toString()));
        assertEquals(Set.of("2 DIAMOND", "3 DIAMOND"), drops);
        // ItemStack has no equals here, so each drop is its own key: 20 items means one stack per
        // kill.
        assertEquals(20, server.world.items.size());
        assertTrue(all(HUSK).isEmpty());
        // assertEquals compares by equals, so the plug-in's giants field must be an empty list
        // once all are dead.
        assertEquals(List.of(), field(server.plugins.get(0), "giants"));
    }

    @EachPart
    void giantsTurnWithTheirRiderOnlyWithHeadRotations(String part) throws IOException {
        for (boolean on : new boolean[] {true, false}) {
            // Each pass starts a new server; with refreshDelay 5 the giant is expected to copy the
            // rider at tick 1 and again at tick 6.
            start(part, "headRotations: " + on, "refreshDelay: 5");
            join("steve", 0);
            server.run("as steve spawngiant");
            LivingEntity giant = one(GIANT), rider = one(HUSK);
            server.run("look " + rider.id + " 45 0");
            server.run("tick 1");
            server.run("look " + rider.id + " 90 30");
            server.run("tick 4");
            // At tick 5 the giant still shows the tick-1 rotation when on; off, it keeps the 0, 0
            // that join gave steve.
            assertEquals(on ? "45.0 0.0" : "0.0 0.0", giant.location.getYaw() + " " + giant.location.getPitch());
            server.run("tick 1");
            assertEquals(on ? "90.0 30.0" : "0.0 0.0", giant.location.getYaw() + " " + giant.location.getPitch());
        }
    }
}
