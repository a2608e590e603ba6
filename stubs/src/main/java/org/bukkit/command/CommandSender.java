// Stand-in for Paper's API, written for this project: each message is printed as "[NAME] plain text".
package org.bukkit.command;

import java.io.PrintStream;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.flattener.ComponentFlattener;

public abstract class CommandSender implements Audience {

    private final String name;
    private final PrintStream out;

    protected CommandSender(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public abstract boolean hasPermission(String permission);

    @Override
    public void sendMessage(Component message) {
        StringBuilder text = new StringBuilder();
        // Colours and styles are dropped; only the flattened plain text is printed.
        ComponentFlattener.basic().flatten(message, text::append);
        out.println("[" + name + "] " + text);
    }
}
