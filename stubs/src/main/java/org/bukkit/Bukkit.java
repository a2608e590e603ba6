// Stand-in for Paper's API, written for this project: the players of the running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    /** The online player with this name, in any case, or null. */
    public static Player getPlayer(String name) {
        return server.players.get(name.toLowerCase(Locale.ROOT));
    }

    public static Player getPlayer(UUID uuid) {
        return server.players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(server.players.values());
    }
}
