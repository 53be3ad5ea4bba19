// Stand-in for the Paper API: no registry here serves it.
package org.bukkit;

public enum Particle { EXPLOSION, HAPPY_VILLAGER, SMOKE }
