// Stand-in for Minecraft's FloatProvider, written for this project.
package net.minecraft.util.valueproviders;

public abstract class FloatProvider implements SampledFloat {
}
