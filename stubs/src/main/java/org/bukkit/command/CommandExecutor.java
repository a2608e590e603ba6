// Stand-in for Paper's API, written for this project.
package org.bukkit.command;

public interface CommandExecutor {

    /** Returning false makes the server send the command's usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
