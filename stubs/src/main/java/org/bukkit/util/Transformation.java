// Stand-in for the Paper API: no registry here serves it.
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public record Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale,
        AxisAngle4f rightRotation) {
}
