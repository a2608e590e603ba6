// Stand-in for a Paper server, written for this project: loads the plug-in jars named on its command
// line, ticks 20 times a second and runs console lines between ticks. See the README for the lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /** Online players by lower-case name, in the order they joined. */
    final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final File directory;
    private final PrintStream out;
    private final CommandSender console;

    public Server(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        this.console = new CommandSender("CONSOLE", out) {
            @Override
            public boolean hasPermission(String permission) {
                return true;
            }
        };
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        for (String jar : args) {
            server.load(new File(jar));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long nextTick = System.currentTimeMillis() + 50;
            try {
                server.tick();
                for (String line; (line = lines.poll()) != null; ) {
                    if (line.equals("stop")) {
                        server.stop();
                        return;
                    }
                    server.line(line);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            Thread.sleep(Math.max(0, nextTick - System.currentTimeMillis()));
        }
    }

    /** Loads a plug-in jar (or classes folder) as a server does and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(directory, "plugins/" + description.get("name")), description);
        plugins.add(plugin);
        // Only onEnable is called, while Paper calls onLoad before it.
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public void tick() {
        scheduler.tick();
    }

    public void stop() {
        // Only onDisable runs; scheduled tasks are not cancelled, while Paper cancels a plug-in's
        // tasks when it disables it.
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** Runs one console line; see the README for what each does. */
    public void line(String line) {
        String[] words = line.split(" ", -1);
        Player player = words.length > 1 ? Bukkit.getPlayer(words[1]) : null;
        String rest = words.length > 2 ? line.substring(words[0].length() + words[1].length() + 2) : "";
        if (player == null && Set.of("as", "tab", "see").contains(words[0])) {
            out.println("No player online is named " + (words.length > 1 ? words[1] : ""));
            return;
        }
        switch (words[0]) {
            case "join" -> {
                Player joined = new Player(words[1], Arrays.asList(words).subList(2, words.length), out);
                players.put(words[1].toLowerCase(Locale.ROOT), joined);
                pluginManager.callEvent(new PlayerJoinEvent(joined));
            }
            // The player is only dropped from the map: no quit event fires, while Paper fires
            // PlayerQuitEvent.
            case "quit" -> players.remove(words[1].toLowerCase(Locale.ROOT));
            case "as" -> {
                if (rest.startsWith("/")) {
                    dispatch(player, rest.substring(1));
                } else {
                    chat(player, rest);
                }
            }
            case "tab" -> {
                String[] command = rest.substring(1).split(" ", -1);
                PluginCommand found = command(command[0]);
                out.println("Completions for " + player.getName() + ": "
                        + (found == null ? List.of() : found.tabComplete(player, command[0], Arrays.copyOfRange(command, 1, command.length))));
            }
            case "see" -> out.println(player.getName() + " can see: "
                    + players.values().stream().filter(other -> other != player && player.canSee(other)).map(Player::getName).toList());
            default -> dispatch(console, line);
        }
    }

    private PluginCommand command(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = command(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void chat(Player player, String text) {
        Set<Audience> viewers = new LinkedHashSet<>();
        viewers.add(console);
        viewers.addAll(players.values());
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text), viewers);
        // Handlers run here on the caller's thread between ticks, while Paper fires AsyncChatEvent
        // for player chat off the main thread.
        pluginManager.callEvent(event);
        Component shown = Component.text("<" + player.getName() + "> ").append(event.message());
        event.viewers().forEach(viewer -> viewer.sendMessage(shown));
    }
}
