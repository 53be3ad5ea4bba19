// Stand-in for the Paper API and server: no registry here serves them. A plain in-memory server
// that loads plug-in jars through their plugin.yml and plays them from console lines (README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public static Server current;

    private final Consumer<String> out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = message -> print("[console] " + message);
    private String loadingName;
    private int entityIds;
    private int waitTicks;
    private boolean running = true;

    public Server(Consumer<String> out) {
        this.out = out;
        current = this;
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public String getLoadingName() { return loadingName; }
    public int nextEntityId() { return ++entityIds; }
    /**
     * An unknown name makes a new world here, while Bukkit's getWorld returns null for it.
     */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, World::new); }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        // Any size is accepted here, while Bukkit rejects a chest inventory whose size is not a
        // multiple of 9.
        return new Inventory(holder, size, title);
    }

    public void broadcast(Component message) {
        print("[broadcast] " + plain(message));
    }

    // Section-sign colour codes are left out.
    public void print(String line) {
        out.accept(line.replaceAll("§.", ""));
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component).replace("\n", " / ");
    }

    // Reads plugin.yml from the jar or class folder, creates its main class in a class loader of its
    // own, with its name known to the constructor, and enables it.
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException("No plugin.yml in " + jar);
        Map<String, Object> description;
        try (InputStream in = yml.openStream()) {
            description = new Yaml().load(in);
        }
        if (description.get("commands") instanceof Map<?, ?> named) {
            named.keySet().forEach(name -> commands.put(name.toString(), new PluginCommand(name.toString())));
        }
        loadingName = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugins.add(plugin);
        // Only onEnable runs; Bukkit calls onLoad on a plug-in before enabling it.
        plugin.onEnable();
        print("[server] Enabled " + plugin.getName() + " v" + description.get("version"));
    }

    public void tick() {
        scheduler.tick();
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
            // Only the plug-in's tasks are cancelled here; nothing unregisters its listeners,
            // which Bukkit also does when disabling a plug-in.
            scheduler.cancelTasks(plugin);
            print("[server] Disabled " + plugin.getName());
        }
        plugins.clear();
        running = false;
    }

    // Runs one console line; a line that names no player is a console command.
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> players.computeIfAbsent(w[1], name -> {
                    print("[server] " + name + " joined");
                    return new Player(name, new Location(getWorld("world"), 0, 64, 0));
                });
                case "quit" -> {
                    Player p = players.remove(w[1]);
                    if (p != null) p.setOnline(false);
                    print("[server] " + w[1] + " left");
                }
                case "entities" -> worlds.values().forEach(world -> world.getEntities().forEach(e -> print(e.toString())));
                case "wait" -> waitTicks = Integer.parseInt(w[1]);
                case "stop" -> stop();
                default -> {
                    Player p = players.get(w[0]);
                    if (p == null) dispatch(console, line.trim());
                    else act(p, w, line.trim().substring(w[0].length()).trim());
                }
            }
        } catch (RuntimeException e) {
            print("[server] Cannot run \"" + line + "\": " + e);
        }
    }

    private void act(Player p, String[] w, String rest) {
        switch (w.length > 1 ? w[1] : "") {
            case "give" -> p.getInventory().setItem(p.getInventory().firstEmpty(),
                    new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "tp" -> p.teleport(new Location(w.length > 5 ? getWorld(w[5]) : p.getWorld(),
                    Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            case "sneak", "unsneak" -> p.setSneaking(w[1].equals("sneak"));
            case "rightclick" -> {
                Pig pig = nearestPig(p);
                for (EquipmentSlot hand : List.of(EquipmentSlot.HAND, EquipmentSlot.OFF_HAND)) {
                    pluginManager.callEvent(new PlayerInteractEntityEvent(p, pig, hand));
                }
            }
            case "hit" -> {
                Pig pig = nearestPig(p);
                EntityDamageEvent event = new EntityDamageEvent(pig);
                pluginManager.callEvent(event);
                if (!event.isCancelled() && !pig.isInvulnerable()) pig.remove();
                else print(p.getName() + " [hit] #" + pig.getEntityId()
                        + (event.isCancelled() ? " Pig: damage cancelled" : " Pig is invulnerable"));
            }
            case "click", "shiftclick" -> p.click(w[2].equals("menu"), Integer.parseInt(w[3]), w[1].equals("shiftclick"));
            case "drag" -> p.drag(Integer.parseInt(w[2]));
            case "close" -> p.closeInventory();
            case "inv" -> print(p.getName() + " " + p.describeInventory());
            default -> dispatch(p, rest);
        }
    }

    private Pig nearestPig(Player p) {
        return p.getWorld().getEntities().stream().filter(e -> e instanceof Pig).map(e -> (Pig) e)
                .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(p.getLocation())))
                .orElseThrow(() -> new IllegalStateException("no pig near " + p.getName()));
    }

    private void dispatch(CommandSender sender, String line) {
        String[] w = (line.startsWith("/") ? line.substring(1) : line).split("\\s+");
        PluginCommand command = commands.get(w[0].toLowerCase(Locale.ROOT));
        if (command == null) sender.sendMessage("Unknown command: " + w[0]);
        else command.execute(sender, w[0], Arrays.copyOfRange(w, 1, w.length));
    }

    // The console: plug-in jars as arguments, lines from standard input, 20 ticks a second. Lines run
    // between ticks, unless a wait holds them back; the end of input stops the server.
    public static void main(String[] args) throws Exception {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(stdout::println);
        for (String jar : args) server.load(new File(jar));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // The end of input, as below.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            while (server.running && server.waitTicks == 0 && !lines.isEmpty()) server.run(lines.take());
            if (!server.running) return;
            if (server.waitTicks > 0) server.waitTicks--;
            server.tick();
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000));
        }
    }
}
