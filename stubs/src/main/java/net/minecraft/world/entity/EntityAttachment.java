// Stand-in for Minecraft's EntityAttachment, written for this project.
package net.minecraft.world.entity;

public enum EntityAttachment {
    PASSENGER,
    VEHICLE,
    NAME_TAG,
    WARDEN_CHEST
}
