/*
 * Handles /vanish and its tab completion by dispatching on the first argument: none toggles the
 * sender, time reports and reset clears a player's stored total, list prints vanished players, and
 * anything else is taken as a player name to toggle. Each branch checks its own permission first
 * and replies through DataManager messages, while state changes go through VanishManager.setVanish
 * or DataManager.setVanishTime.
 */
package com.synonor.vanishultimate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class VanishCommand implements CommandExecutor, TabCompleter {

    private final VanishUltimate plugin;
    private final VanishManager vanishManager;
    /**
     * Both managers are cached at construction, so this object must be created after
     * VanishUltimate has built them, which its delayed registration ensures.
     */
    private final DataManager dataManager;

    public VanishCommand(VanishUltimate plugin) {
        this.plugin = plugin;
        this.vanishManager = plugin.getVanishManager();
        this.dataManager = plugin.getDataManager();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // /vanish komutu (argümansız)
        if (args.length == 0) {
            // Console and command blocks cannot toggle themselves; the pattern variable binds
            // player for the rest of this branch.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(dataManager.getMessage("messages.player-only"));
                return true;
            }
            if (!player.hasPermission("vanish")) {
                player.sendMessage(dataManager.getMessage("messages.no-permission"));
                return true;
            }
            // The current state is read and the opposite applied; setVanish itself sends the
            // player's confirmation message.
            vanishManager.setVanish(player, !vanishManager.isVanished(player));
            return true;
        }

        // Alt komutlar
        String subCommand = args[0].toLowerCase();
        // Subcommand names match case-insensitively because args[0] was lowercased; anything
        // matching none falls through to default as a player name.
        switch (subCommand) {
            case "time":
                if (!sender.hasPermission("vanish.time")) {
                    sender.sendMessage(dataManager.getMessage("messages.no-permission"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(dataManager.getMessage("messages.usage"));
                    return true;
                }
                // Only online players resolve here, so a stored total cannot be checked for
                // someone who is offline.
                Player timeTarget = Bukkit.getPlayer(args[1]);
                if (timeTarget == null) {
                    sender.sendMessage(dataManager.getMessage("messages.player-not-found", "{player}", args[1]));
                    return true;
                }
                // The total is in seconds, accumulated by VanishTimer across all sessions.
                long totalTime = dataManager.getVanishTime(timeTarget.getUniqueId());
                String formattedTime = formatTime(totalTime);
                // Two placeholder pairs are passed, so both {player} and {time} are substituted.
                sender.sendMessage(dataManager.getMessage("messages.admin-time-check", "{player}", timeTarget.getName(), "{time}", formattedTime));
                return true;

            case "list":
                if (!sender.hasPermission("vanish.list")) {
                    sender.sendMessage(dataManager.getMessage("messages.no-permission"));
                    return true;
                }

                List<String> vanishedPlayerNames = new ArrayList<>();
                // Vanished UUIDs whose player is offline are skipped, so the count and list cover
                // online vanished players only.
                for (UUID uuid : vanishManager.getVanishedPlayers()) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null) {
                        vanishedPlayerNames.add(p.getName());
                    }
                }

                if (vanishedPlayerNames.isEmpty()) {
                    sender.sendMessage(dataManager.getMessage("messages.vanish-list-empty"));
                    return true;
                }

                // Header and entry formats are read raw from the main config with built-in
                // defaults, and placeholders are replaced here rather than through getMessage; the
                // header goes out as one message and each name as a separate line.
                String headerFormat = plugin.getConfig().getString("messages.vanish-list-header", "&5Vanished Players &d({count}):");
                String entryFormat = plugin.getConfig().getString("messages.vanish-list-entry", "&d- {player}");
                
                String header = headerFormat.replace("{count}", String.valueOf(vanishedPlayerNames.size()));
                sender.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(header));

                for (String name : vanishedPlayerNames) {
                    String entry = entryFormat.replace("{player}", name);
                    sender.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(entry));
                }
                return true;

            case "reset":
                if (!sender.hasPermission("vanish.time")) { // Aynı yetkiyi kullanıyoruz
                    sender.sendMessage(dataManager.getMessage("messages.no-permission"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(dataManager.getMessage("messages.usage"));
                    return true;
                }
                Player resetTarget = Bukkit.getPlayer(args[1]);
                if (resetTarget == null) {
                    sender.sendMessage(dataManager.getMessage("messages.player-not-found", "{player}", args[1]));
                    return true;
                }
                
                // Süreyi 0 (sıfır) yaparak sıfırlıyoruz.
                dataManager.setVanishTime(resetTarget.getUniqueId(), 0L);
                sender.sendMessage(dataManager.getMessage("messages.admin-time-reset", "{player}", resetTarget.getName()));
                return true;

            default:
                if (!sender.hasPermission("vanish.other")) {
                    sender.sendMessage(dataManager.getMessage("messages.no-permission"));
                    return true;
                }
                Player otherTarget = Bukkit.getPlayer(args[0]);
                if (otherTarget == null) {
                    sender.sendMessage(dataManager.getMessage("messages.player-not-found", "{player}", args[0]));
                    return true;
                }
                // The state is captured before toggling so the admin message reflects the change:
                // a visible target gets admin-vanished, a vanished one admin-unvanished, and the
                // target also receives its own message from setVanish.
                boolean isVanished = vanishManager.isVanished(otherTarget);
                vanishManager.setVanish(otherTarget, !isVanished);
                if (!isVanished) {
                    sender.sendMessage(dataManager.getMessage("messages.admin-vanished", "{player}", otherTarget.getName()));
                } else {
                    sender.sendMessage(dataManager.getMessage("messages.admin-unvanished", "{player}", otherTarget.getName()));
                }
                return true;
        }
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // The first position offers a mix: online names filtered by a case-insensitive prefix for
        // vanish.other holders, plus time and reset for vanish.time holders, so typing "t" can
        // yield both matching names and time.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            // Oyuncu ismi
            if (sender.hasPermission("vanish.other")) {
                completions.addAll(Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                        .collect(Collectors.toList()));
            }
            // "time" ve "reset" alt komutları
            if (sender.hasPermission("vanish.time")) {
                if ("time".startsWith(args[0].toLowerCase())) {
                    completions.add("time");
                }
                if ("reset".startsWith(args[0].toLowerCase())) {
                    completions.add("reset");
                }
            }
            return completions;
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("time") || args[0].equalsIgnoreCase("reset"))) {
            // The second position completes target names only after time or reset and only for
            // vanish.time holders; every other case falls through to an empty list.
            if (sender.hasPermission("vanish.time")) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }
        return new ArrayList<>();
    }

    /**
     * Splits seconds into days, hours, minutes and seconds, each taken modulo the next larger
     * unit; 90061 becomes 1 d, 1 h, 1 m, 1 s.
     */
    private String formatTime(long totalSeconds) {
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%d d, %d h, %d m, %d s", days, hours, minutes, seconds);
    }
}
