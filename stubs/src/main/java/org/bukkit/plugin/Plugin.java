// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();
    String getName();
}
