/*
 * Trims the viewer set of a chat event whose sender the plug-in's vanish manager marks as
 * vanished. It edits the set in place, so the message goes only to the viewers left once the
 * handlers finish.
 */
package com.synonor.vanishultimate;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * A vanished player's chat reaches only themselves, the console and holders of vanish.see.
 */
public class ChatListener implements Listener {

    private final VanishUltimate plugin;

    public ChatListener(VanishUltimate plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getVanishManager().isVanished(player)) return;

        // Non-player viewers, such as the console, fail the instanceof test and are never removed.
        event.viewers().removeIf(viewer -> viewer instanceof Player other
                && !other.equals(player) && !other.hasPermission("vanish.see"));
    }
}
