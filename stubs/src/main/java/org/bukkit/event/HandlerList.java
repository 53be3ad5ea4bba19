// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.event;

import org.bukkit.Server;

public class HandlerList {
    public static void unregisterAll(Listener listener) {
        Server.current.getPluginManager().unregisterEvents(listener);
    }
}
