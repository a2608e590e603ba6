// Stand-in for Paper's API, written for this project: a command that a plugin.yml declares.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;

public class PluginCommand extends Command {

    private final String usage;
    // Until a plug-in sets its own, the command answers with its usage and completes nothing.
    private CommandExecutor executor = (sender, command, label, args) -> false;
    private TabCompleter tabCompleter = (sender, command, alias, args) -> List.of();

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(Component.text(usage.replace("<command>", label)));
        }
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
