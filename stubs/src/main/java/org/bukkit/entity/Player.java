// Stand-in for Paper's API, written for this project: a player with the permissions given at join.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class Player extends CommandSender {

    private final UUID uuid;
    private final Set<String> permissions;
    private final Set<UUID> hidden = new HashSet<>();

    public Player(String name, Collection<String> permissions, PrintStream out) {
        super(name, out);
        // The offline-mode UUID, so a name keeps its UUID across restarts.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.permissions = Set.copyOf(permissions);
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uuid) == this;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the names given at join count; Paper also grants a permission through its
        // plugin.yml default or to operators.
        return permissions.contains(permission);
    }

    public void hidePlayer(Plugin plugin, Player player) {
        hidden.add(player.getUniqueId());
    }

    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }
}
