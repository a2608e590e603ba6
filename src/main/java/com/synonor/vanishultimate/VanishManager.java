/*
 * Owns the in-memory set of vanished UUIDs that the command, the per-second timer and the data
 * file all work from. setVanish is the runtime path that changes it: it updates the set, starts or
 * ends the timer's session, notifies the player and vanish.see holders, adjusts who can see the
 * player, then saves the set to disk.
 */
package com.synonor.vanishultimate;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class VanishManager {

    private final VanishUltimate plugin;
    /**
     * Handed out live by getVanishedPlayers, not copied; VanishTimer iterates a copy because
     * setVanish can modify it mid-loop.
     */
    private final Set<UUID> vanishedPlayers = new HashSet<>();
    private final DataManager dataManager;
    private final VanishTimer vanishTimer;

    public VanishManager(VanishUltimate plugin) {
        this.plugin = plugin;
        this.dataManager = plugin.getDataManager();
        // The timer and data manager are cached here, so VanishUltimate must create both before
        // this constructor runs.
        this.vanishTimer = plugin.getVanishTimer();
    }

    public boolean isVanished(Player player) {
        return vanishedPlayers.contains(player.getUniqueId());
    }

    public Set<UUID> getVanishedPlayers() {
        return vanishedPlayers;
    }

    public void setVanish(Player player, boolean vanish) {
        if (vanish) {
            vanishedPlayers.add(player.getUniqueId());
            // Calling with true on an already vanished player overwrites the start time,
            // restarting the session length check.
            vanishTimer.playerVanished(player.getUniqueId());

            player.sendMessage(dataManager.getMessage("messages.vanished"));
            // Diğer oyunculara bildirim gönder
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                if (onlinePlayer.hasPermission("vanish.see") && !onlinePlayer.equals(player)) {
                    onlinePlayer.sendMessage(dataManager.getMessage("messages.other-player-vanished", "{player}", player.getName()));
                }
            }

            updatePlayerVisibility(player, true);

        } else {
            vanishedPlayers.remove(player.getUniqueId());
            vanishTimer.playerUnvanished(player.getUniqueId());

            player.sendMessage(dataManager.getMessage("messages.unvanished"));
            // Diğer oyunculara bildirim gönder
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                if (onlinePlayer.hasPermission("vanish.see") && !onlinePlayer.equals(player)) {
                    onlinePlayer.sendMessage(dataManager.getMessage("messages.other-player-unvanished", "{player}", player.getName()));
                }
            }
            updatePlayerVisibility(player, false);
        }
        // The whole set is rewritten on each toggle, so the file follows memory after every
        // change.
        dataManager.saveVanishData();
    }

    public void updatePlayerVisibility(Player vanishedPlayer, boolean isVanishing) {
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            if (vanishedPlayer.equals(onlinePlayer)) continue;

            if (isVanishing) {
                // vanish.see holders keep seeing the vanished player; showing on unvanish goes to
                // everyone without a permission check.
                if (!onlinePlayer.hasPermission("vanish.see")) {
                    onlinePlayer.hidePlayer(plugin, vanishedPlayer);
                }
            } else {
                onlinePlayer.showPlayer(plugin, vanishedPlayer);
            }
        }
    }

    public void handlePlayerJoin(Player joinedPlayer) {
        // Only a newcomer lacking vanish.see has vanished online players hidden; vanished UUIDs
        // with no online player are skipped.
        for (UUID vanishedUUID : vanishedPlayers) {
            Player vanishedPlayer = Bukkit.getPlayer(vanishedUUID);
            if (vanishedPlayer != null && vanishedPlayer.isOnline()) {
                if (!joinedPlayer.hasPermission("vanish.see")) {
                    joinedPlayer.hidePlayer(plugin, vanishedPlayer);
                }
            }
        }
    }

    /**
     * The set is replaced, not merged. No session start is recorded here: VanishTimer starts a
     * restored player's session when it first finds them online.
     */
    public void loadVanishedPlayers(Set<UUID> loadedUuids) {
        this.vanishedPlayers.clear();
        this.vanishedPlayers.addAll(loadedUuids);
    }
}
