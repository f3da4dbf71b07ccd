// Stand-in for Minecraft's Vec3, written for this project: an immutable vector with value equality.
package net.minecraft.world.phys;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);
    /**
     * Writes a map with x, y and z fields, unlike Minecraft's Vec3.CODEC, which uses a list of
     * three doubles, so their data is not interchangeable.
     */
    public static final Codec<Vec3> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.fieldOf("x").forGetter((Vec3 vec) -> vec.x),
            Codec.DOUBLE.fieldOf("y").forGetter((Vec3 vec) -> vec.y),
            Codec.DOUBLE.fieldOf("z").forGetter((Vec3 vec) -> vec.z)
    ).apply(instance, Vec3::new));

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(double x, double y, double z) {
        return new Vec3(this.x + x, this.y + y, this.z + z);
    }

    public Vec3 add(Vec3 other) {
        return add(other.x, other.y, other.z);
    }

    /** Rotates about the y axis by the given angle in radians. */
    public Vec3 yRot(float angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3(x * cos + z * sin, y, z * cos - x * sin);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vec3 vec && Double.compare(vec.x, x) == 0 && Double.compare(vec.y, y) == 0 && Double.compare(vec.z, z) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
