// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

public class Display extends Entity {
    public enum Billboard { CENTER }

    /**
     * These are only stored: there are no getters as in Bukkit, and toString never shows them.
     */
    private Billboard billboard;
    private Transformation transformation;
    private Color backgroundColor;
    private boolean shadowed, seeThrough, defaultBackground;

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public void setBackgroundColor(Color color) { backgroundColor = color; }
    public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }
    public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
    public void setDefaultBackground(boolean defaultBackground) { this.defaultBackground = defaultBackground; }
}
