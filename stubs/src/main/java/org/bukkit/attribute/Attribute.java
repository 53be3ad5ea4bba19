// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.attribute;

public enum Attribute { SCALE }
