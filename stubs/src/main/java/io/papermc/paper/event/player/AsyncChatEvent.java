// Stand-in for Paper's API, written for this project: the server sends the message to the viewers left after the handlers.
package io.papermc.paper.event.player;

import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class AsyncChatEvent {

    private final Player player;
    private final Component message;
    private final Set<Audience> viewers;

    public AsyncChatEvent(Player player, Component message, Set<Audience> viewers) {
        this.player = player;
        this.message = message;
        this.viewers = viewers;
    }

    public Player getPlayer() {
        return player;
    }

    public Component message() {
        return message;
    }

    public Set<Audience> viewers() {
        return viewers;
    }
}
