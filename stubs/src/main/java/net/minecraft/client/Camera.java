// Stand-in for Minecraft's Camera, written for this project: only passed to SoundEngine.updateSource.
package net.minecraft.client;

public class Camera {
}
