// Stand-in for Paper's API, written for this project.
package org.bukkit.command;

public abstract class Command {
}
