/*
 * Keeps two YAML sources apart: the plugin's main config supplies messages and the maximum session
 * length, while vanished-players.yml, loaded lazily and cached in dataConfig, stores the vanished
 * UUID list and each player's accumulated vanish seconds. VanishManager and VanishTimer call in to
 * persist state, and every setter writes the whole data file to disk at once.
 */
package com.synonor.vanishultimate;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {

    private final VanishUltimate plugin;
    private FileConfiguration dataConfig = null;
    private File configFile = null;

    public DataManager(VanishUltimate plugin) {
        this.plugin = plugin;
        // Both default files are copied out before any read, so a fresh install finds them on
        // disk; dataConfig stays null until the first getConfig call.
        plugin.saveDefaultConfig();
        saveDefaultDataFile();
    }

    // --- Veri Dosyası Yönetimi (vanished-players.yml) ---

    public void reloadConfig() {
        if (this.configFile == null) {
            this.configFile = new File(plugin.getDataFolder(), "vanished-players.yml");
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(this.configFile);
    }

    public FileConfiguration getConfig() {
        if (this.dataConfig == null) {
            reloadConfig();
        }
        return this.dataConfig;
    }

    public void saveConfig() {
        // If getConfig has never run, nothing is loaded to write, so the call returns without
        // touching the file.
        if (this.dataConfig == null || this.configFile == null) {
            return;
        }
        try {
            getConfig().save(this.configFile);
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not save config to " + this.configFile);
        }
    }

    public void saveDefaultDataFile() {
        if (this.configFile == null) {
            this.configFile = new File(plugin.getDataFolder(), "vanished-players.yml");
        }
        if (!this.configFile.exists()) {
            plugin.saveResource("vanished-players.yml", false);
        }
    }

    // --- Vanish Oyuncu Verisi Yönetimi ---

    public void loadVanishData() {
        // UUID.fromString throws on a malformed entry, which aborts the load; a missing key yields
        // an empty list and so no vanished players.
        Set<UUID> vanishedPlayers = getConfig().getStringList("vanished-uuids").stream()
                .map(UUID::fromString)
                .collect(Collectors.toSet());
        plugin.getVanishManager().loadVanishedPlayers(vanishedPlayers);
    }

    public void saveVanishData() {
        List<String> vanishedUUIDs = plugin.getVanishManager().getVanishedPlayers().stream()
                .map(UUID::toString)
                .collect(Collectors.toList());
        getConfig().set("vanished-uuids", vanishedUUIDs);
        saveConfig();
    }

    // --- Vanish Süresi Yönetimi ---

    public long getVanishTime(UUID uuid) {
        return getConfig().getLong("player-times." + uuid.toString(), 0L);
    }

    public void setVanishTime(UUID uuid, long time) {
        getConfig().set("player-times." + uuid.toString(), time);
        saveConfig();
    }

    // --- Mesaj Yönetimi ---

    public Component getMessage(String key, String... replacements) {
        String message = plugin.getConfig().getString(key, "&cMesaj bulunamadı: " + key);

        if (replacements.length > 0) {
            // Replacements come as placeholder/value pairs: getMessage(key, "{player}", "Steve")
            // turns every {player} into Steve, and a trailing unpaired element is skipped by the
            // bounds check.
            for (int i = 0; i < replacements.length; i += 2) {
                if (i + 1 < replacements.length) {
                    message = message.replace(replacements[i], replacements[i + 1]);
                }
            }
        }

        return LegacyComponentSerializer.legacyAmpersand().deserialize(message);
    }

    public long getMaxVanishTime() {
        // Seconds, compared by VanishTimer against the current session length; the default of 3600
        // is one hour.
        return plugin.getConfig().getLong("max-vanish-time", 3600L);
    }

    public void incrementTotalVanishTime(UUID uuid, int seconds) {
        // Read-then-write, and each call also saves the file; VanishTimer calls this every 20
        // ticks with 1 for every online vanished player, bypass or not.
        long currentTime = getVanishTime(uuid);
        setVanishTime(uuid, currentTime + seconds);
    }
}
