// Stand-in for Minecraft's DamageSource: what dealt damage.
package net.minecraft.util;

public class DamageSource {
    public static final DamageSource GENERIC = new DamageSource("generic");
    public final String damageType;

    public DamageSource(String type) {
        this.damageType = type;
    }
}
