// Stand-in for Minecraft's Level, written for this project: its side, registries, game time and entities.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;

/**
 * Entities are stored in this class, keyed by id, while Minecraft's Level leaves getEntity
 * abstract for its client and server levels.
 */
public abstract class Level implements LevelAccessor {
    private final boolean isClientSide;
    private final RegistryAccess registryAccess;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    protected Level(boolean isClientSide, RegistryAccess registryAccess) {
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = entities.remove(id);
        if (entity != null) {
            entity.remove(reason);
        }
    }

    protected Collection<Entity> entities() {
        return entities.values();
    }
}
