// Stand-in for Minecraft's ClientLevel, written for this project.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(RegistryAccess registryAccess) {
        super(true, registryAccess);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities();
    }

    /** One game tick: time moves on and each entity's last position becomes the one frames start from. */
    public void tick() {
        setGameTime(getGameTime() + 1);
        entities().forEach(Entity::setOldPosAndRot);
    }
}
