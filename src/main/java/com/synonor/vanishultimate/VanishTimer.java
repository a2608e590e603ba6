package com.synonor.vanishultimate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Scheduled every 20 ticks, so each run is counted as one second of vanish time.
 */
public class VanishTimer extends BukkitRunnable {

    private final VanishUltimate plugin;
    private final Map<UUID, Long> vanishStartTime = new HashMap<>();

    public VanishTimer(VanishUltimate plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        VanishManager vanishManager = plugin.getVanishManager();
        DataManager dataManager = plugin.getDataManager();

        // Returns early while either manager is not yet set.
        if (vanishManager == null || dataManager == null) return;

        // setVanish kümeyi değiştirebildiği için kopya üzerinde dön
        for (UUID uuid : new HashSet<>(vanishManager.getVanishedPlayers())) {
            Player player = Bukkit.getPlayer(uuid);
            // Vanished players who are offline accrue no time and are never auto-unvanished.
            if (player == null || !player.isOnline()) continue;

            // 1. Genel toplam olan süreyi artır (admin komutu için)
            dataManager.incrementTotalVanishTime(uuid, 1);

            // 2. Oturum süresini kontrol et (bypass yoksa)
            if (!player.hasPermission("vanish.time.bypass")) {
                // setVanish records a start time. Players restored from the data file have none
                // yet, so their session starts on the first run that finds them online.
                long startTime = vanishStartTime.getOrDefault(uuid, 0L);
                if (startTime == 0L) { // Henüz kaydı başlamamışsa şimdi başlat
                    playerVanished(uuid);
                    continue;
                }

                // Geçen süreyi hesapla (saniye cinsinden)
                long sessionDuration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime);
                // Read on every run, so a changed config value applies without a restart. The
                // default is 3600 seconds.
                long maxVanishTime = dataManager.getMaxVanishTime();

                if (sessionDuration >= maxVanishTime) {
                    // This also clears the start entry and saves, so the player is not processed
                    // again.
                    vanishManager.setVanish(player, false);
                    player.sendMessage(dataManager.getMessage("messages.max-time-reached"));
                }
            }
        }
    }

    public void playerVanished(UUID uuid) {
        vanishStartTime.put(uuid, System.currentTimeMillis());
    }

    public void playerUnvanished(UUID uuid) {
        vanishStartTime.remove(uuid);
    }
}
