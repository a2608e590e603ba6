package com.synonor.vanishultimate;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Keeps vanished players hidden from those who join later, and hides a vanished player again when
 * they come back, also after a restart.
 */
public class PlayerListener implements Listener {

    private final VanishUltimate plugin;

    public PlayerListener(VanishUltimate plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        VanishManager vanishManager = plugin.getVanishManager();

        // Online vanished players are hidden from the joiner unless they have vanish.see.
        vanishManager.handlePlayerJoin(player);

        // setVanish is not called, so a restored player gets no messages. VanishTimer starts their
        // session.
        if (vanishManager.isVanished(player)) {
            vanishManager.updatePlayerVisibility(player, true);
        }
    }
}
