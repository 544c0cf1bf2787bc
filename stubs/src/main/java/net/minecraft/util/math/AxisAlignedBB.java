// Stand-in for Minecraft's AxisAlignedBB: a box in the world.
package net.minecraft.util.math;

public class AxisAlignedBB {
    public final double minX;
    public final double field_72338_b;
    public final double minZ;
    public final double maxX;
    public final double field_72337_e;
    public final double maxZ;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        field_72338_b = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        field_72337_e = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public boolean contains(double x, double y, double z) {
        // Faces count as inside; Minecraft's contains excludes points on them.
        return x >= minX && x <= maxX && y >= field_72338_b && y <= field_72337_e && z >= minZ && z <= maxZ;
    }
}
