// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

// The server that creates the plug-in names it first, so its name is known while its constructor runs.
public abstract class JavaPlugin implements Plugin {
    private final Server server = Server.current;
    private final String name = server.getLoadingName();

    public Server getServer() { return server; }
    public String getName() { return name; }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
