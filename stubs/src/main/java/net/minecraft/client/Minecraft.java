// Stand-in for Minecraft's client, written for this project: its level, a resource manager reading
// assets/<namespace>/<path> from the class path, the sound manager, the timer and the task queue. tick() is
// one client tick and renderFrame() one frame.
package net.minecraft.client;

import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public ClientLevel level;
    private final ResourceManager resourceManager = location -> Optional
            .ofNullable(Minecraft.class.getClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath()))
            .map(Resource::new);
    private final SoundManager soundManager = new SoundManager(resourceManager);
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final Camera camera = new Camera();
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public DeltaTracker.Timer getTimer() {
        return timer;
    }

    /** Queued; runs on the next client tick. */
    @Override
    public void execute(Runnable task) {
        // Always queues; Minecraft runs the task at once when called on its own thread outside a
        // running task.
        pendingRunnables.add(task);
    }

    public void tick() {
        for (Runnable task = pendingRunnables.poll(); task != null; task = pendingRunnables.poll()) {
            task.run();
        }
        if (level != null) {
            level.tick();
        }
        // Sounds always tick as unpaused.
        soundManager.tick(false);
    }

    public void renderFrame(float partialTick) {
        timer.setPartialTick(partialTick);
        soundManager.updateSource(camera);
    }

    /**
     * Unlike Minecraft's, this does not stop sounds or drop queued tasks.
     */
    public void disconnect() {
        ClientLevel leaving = level;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        if (leaving != null) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(leaving));
        }
        level = null;
    }
}
