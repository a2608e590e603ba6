// Stand-in for Paper's API, written for this project: a plug-in as the stand-in server loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private File dataFolder;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called by the stand-in server with what plugin.yml holds, before onEnable. */
    @SuppressWarnings("unchecked")
    public final void init(Server server, File dataFolder, Map<String, Object> description) {
        this.server = server;
        this.name = (String) description.get("name");
        this.dataFolder = dataFolder;
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        // Only command names are registered and plugin.yml aliases are ignored, whereas Paper also
        // finds a command by its aliases.
        declared.forEach((command, keys) -> commands.put(command.toLowerCase(),
                new PluginCommand(Objects.toString(keys == null ? null : keys.get("usage"), "/<command>"))));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** Copies a file of the plug-in's jar into its data folder, unless it is there and replace is false. */
    public void saveResource(String resourcePath, boolean replace) {
        File target = new File(dataFolder, resourcePath);
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            // Unlike Paper, the config.yml in the jar is not set as defaults, so a key missing
            // from the file on disk yields the caller's default.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public ComponentLogger getComponentLogger() {
        return ComponentLogger.logger(name);
    }

    /** The command of that name that plugin.yml declares, else null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }
}
