// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.attribute;

public class AttributeInstance {
    private double baseValue = 1.0;

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { baseValue = value; }
}
