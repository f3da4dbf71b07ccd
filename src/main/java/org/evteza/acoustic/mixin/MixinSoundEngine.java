/*
 * Hooks the client sound engine so Acoustic sounds and Minecraft music are handled alongside
 * vanilla playback. Play requests pass through the hook filter, which reports replaced Acoustic
 * instances and drops music while blocking is requested; after play the manager learns whether a
 * channel was registered. Each unpaused tick first advances the per-instance music fades, then
 * after the engine's tick the manager is synced against the channel map and volumes above 1 are
 * pushed again. Source updates refresh emitter positions before the engine runs and push dirty
 * channel state after it. Single stops and stopAll drop fade entries for the stopped sounds.
 */
package org.evteza.acoustic.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.world.phys.Vec3;

import org.evteza.acoustic.client.AcousticClientManager;
import org.evteza.acoustic.client.AcousticFadeState;
import org.evteza.acoustic.client.AcousticMinecraftMusic;
import org.evteza.acoustic.client.AcousticSoundInstance;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Bridges {@link AcousticSoundInstance} into {@code SoundEngine}'s play / tick / position-update
 * pipeline.
 *
 * <p>The result of {@code ClientHooks.playSound(...)} inside {@code SoundEngine.play(...)} is
 * captured: if a hook replaced an Acoustic instance, the client manager is told by reference
 * comparison, and Minecraft music is suppressed while the client manager asks to block it.
 */
@Mixin(SoundEngine.class)
public abstract class MixinSoundEngine {

    /**
     * Engine map of playing instances to channel handles; a missing key is treated as not playing
     * by every hook here.
     */
    @Shadow
    @Final
    private Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel;

    @Shadow
    private int tickCount;

    /**
     * Active fade per Minecraft music instance; filled by acoustic$fadeMinecraftMusic and emptied
     * when a fade finishes, its channel is gone, the sound is stopped or all sounds stop.
     */
    @Unique
    private final Map<SoundInstance, AcousticFadeState> acoustic$musicFades = new HashMap<>();

    @Shadow
    public abstract void stop(SoundInstance instance);

    /**
     * Engine's own volume for an instance, used as the base that each fade factor scales.
     */
    @Invoker("calculateVolume")
    protected abstract float acoustic$calculateVolume(SoundInstance instance);

    @WrapOperation(
            method = "play",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/neoforged/neoforge/client/ClientHooks;playSound(Lnet/minecraft/client/sounds/SoundEngine;Lnet/minecraft/client/resources/sounds/SoundInstance;)Lnet/minecraft/client/resources/sounds/SoundInstance;"
            )
    )
    private SoundInstance acoustic$filterHookedSound(SoundEngine engine, SoundInstance requested,
            Operation<SoundInstance> original) {
        // The hook may return the requested instance, a replacement or null.
        SoundInstance selected = original.call(engine, requested);
        // Identity comparison, so a null result also counts as a replacement and the manager hears
        // about cancelled Acoustic sounds too.
        if (requested instanceof AcousticSoundInstance acoustic && selected != requested) {
            AcousticClientManager.INSTANCE.handleSoundHookReplacement(acoustic);
        }
        // Acoustic instances are never blocked, even on the music source; null is returned in
        // place of the hook's result.
        if (selected != null
                && !(selected instanceof AcousticSoundInstance)
                && AcousticMinecraftMusic.isMinecraftMusic(selected)
                && AcousticClientManager.INSTANCE.shouldBlockMinecraftMusic()) {
            return null;
        }
        return selected;
    }

    @Inject(method = "play", at = @At("TAIL"))
    private void acoustic$restoreUnclampedInitialVolume(
            SoundInstance soundInstance,
            CallbackInfo ci
    ) {
        if (soundInstance instanceof AcousticSoundInstance acoustic) {
            // Tells whether play ended with the instance in the channel map.
            boolean registered = instanceToChannel.containsKey(acoustic);
            AcousticClientManager.INSTANCE.handleSoundEnginePlayResult(acoustic, registered);
            // Done right after play so the first audible volume is the unclamped one.
            acoustic$syncUnclampedVolume(acoustic);
        }
    }

    /**
     * Starts or shortens fades of Minecraft music while the client manager requests a fade-out,
     * then applies each fade's factor to the channel volume and stops sounds whose fade has finished.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void acoustic$tickMusicFades(boolean paused, CallbackInfo ci) {
        // While paused no fade is started, advanced or stopped.
        if (paused) {
            return;
        }
        // Read every tick, so music started mid-fade is picked up and a shorter request can
        // shorten running fades.
        Float acousticFadeOut = AcousticClientManager.INSTANCE.minecraftMusicFadeOutSeconds();
        if (acousticFadeOut != null) {
            acoustic$fadeMinecraftMusic(acousticFadeOut);
        }
        if (acoustic$musicFades.isEmpty()) {
            return;
        }

        // Stops are deferred until after iteration because stop runs acoustic$forgetMusicFade,
        // which removes from this same map and would break the iterator.
        ArrayList<SoundInstance> soundsToStop = new ArrayList<>();
        Iterator<Map.Entry<SoundInstance, AcousticFadeState>> iterator = acoustic$musicFades.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<SoundInstance, AcousticFadeState> entry = iterator.next();
            SoundInstance instance = entry.getKey();
            ChannelAccess.ChannelHandle handle = instanceToChannel.get(instance);
            // Sound already gone from the engine: drop its fade without stopping it.
            if (handle == null || handle.isStopped()) {
                iterator.remove();
                continue;
            }
            AcousticFadeState fade = entry.getValue();
            if (fade.isCompleteAt(tickCount)) {
                iterator.remove();
                soundsToStop.add(instance);
                continue;
            }
            // Example: base volume 0.8 at factor 0.25 gives a channel volume of 0.2.
            float volume = acoustic$calculateVolume(instance) * fade.factorAt(tickCount);
            handle.execute(channel -> channel.setVolume(volume));
        }

        for (SoundInstance instance : soundsToStop) {
            stop(instance);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void acoustic$syncFinishedSounds(boolean paused, CallbackInfo ci) {
        // The manager sees the live key set every tick, paused or not; only the volume push below
        // is skipped while paused.
        AcousticClientManager.INSTANCE.syncWithSoundEngine(instanceToChannel.keySet(), paused);
        if (paused) {
            return;
        }

        for (SoundInstance instance : instanceToChannel.keySet()) {
            if (instance instanceof AcousticSoundInstance acoustic) {
                acoustic$syncUnclampedVolume(acoustic);
            }
        }
    }

    /**
     * Asks the client manager to refresh emitter positions before the engine updates its sources.
     */
    @Inject(method = "updateSource", at = @At("HEAD"))
    private void acoustic$refreshEmitterPositions(Camera camera, CallbackInfo ci) {
        AcousticClientManager.INSTANCE.refreshEmitterPositions();
    }

    /**
     * Pushes position, relativity and attenuation of Acoustic sounds whose channel state changed
     * to their channels.
     */
    @Inject(method = "updateSource", at = @At("TAIL"))
    private void acoustic$syncEmitterChannels(Camera camera, CallbackInfo ci) {
        for (Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> entry : instanceToChannel.entrySet()) {
            // consumeChannelStateDirty is checked last, so non-Acoustic or stopped entries never
            // consume the flag.
            if (!(entry.getKey() instanceof AcousticSoundInstance acoustic)
                    || acoustic.isStopped()
                    || !acoustic.consumeChannelStateDirty()) {
                continue;
            }

            // Values are captured into locals so the channel lambda works on a snapshot rather
            // than the live instance.
            Vec3 position = new Vec3(acoustic.getX(), acoustic.getY(), acoustic.getZ());
            boolean relative = acoustic.isRelative();
            boolean linearAttenuation = acoustic.getAttenuation() == SoundInstance.Attenuation.LINEAR;
            float attenuationDistance = acoustic.getAttenuationDistance();

            entry.getValue().execute(channel -> {
                channel.setSelfPosition(position);
                channel.setRelative(relative);
                // Only LINEAR attenuation gets a distance; any other kind turns attenuation off.
                if (linearAttenuation) {
                    channel.linearAttenuation(attenuationDistance);
                } else {
                    channel.disableAttenuation();
                }
            });
        }
    }

    @Inject(method = "stopAll", at = @At("TAIL"))
    private void acoustic$clearManagedSounds(CallbackInfo ci) {
        // No channel survives stopAll, so every fade entry goes and the manager resets its own
        // tracking.
        this.acoustic$musicFades.clear();
        AcousticClientManager.INSTANCE.handleSoundEngineReset();
    }

    @Inject(method = "stop(Lnet/minecraft/client/resources/sounds/SoundInstance;)V", at = @At("HEAD"))
    private void acoustic$forgetMusicFade(SoundInstance soundInstance, CallbackInfo ci) {
        // Runs at the start of every single stop, including those issued by the fade loop and
        // acoustic$fadeMinecraftMusic.
        acoustic$musicFades.remove(soundInstance);
    }

    @Unique
    private void acoustic$fadeMinecraftMusic(float seconds) {
        int durationTicks = acoustic$durationTicks(seconds);
        // Works on a copy of the keys because this loop can call stop.
        for (SoundInstance instance : new ArrayList<>(instanceToChannel.keySet())) {
            if (instance instanceof AcousticSoundInstance || !AcousticMinecraftMusic.isMinecraftMusic(instance)) {
                continue;
            }
            // A zero duration stops the music at once instead of fading.
            if (durationTicks <= 0) {
                stop(instance);
                continue;
            }
            AcousticFadeState current = acoustic$musicFades.get(instance);
            // A running fade is only shortened, never lengthened. Example: a 100-tick fade 40
            // ticks in has 60 left; a 20-tick request restarts it from factor 0.6 over 20 ticks,
            // while an 80-tick request keeps it unchanged.
            AcousticFadeState next = current == null
                    ? new AcousticFadeState(tickCount, durationTicks)
                    : current.shortenedTo(tickCount, durationTicks);
            acoustic$musicFades.put(instance, next);
        }
    }

    @Unique
    private static int acoustic$durationTicks(float seconds) {
        // NaN, both infinities and non-positive seconds all give 0, meaning an immediate stop.
        if (!Float.isFinite(seconds) || seconds <= 0F) {
            return 0;
        }
        // 20 ticks per second, rounded up: 1.01 s gives 20.2, so 21 ticks; 0.01 s gives 1 tick.
        float ticks = seconds * 20F;
        // Very long fades are capped at Integer.MAX_VALUE ticks.
        if (!Float.isFinite(ticks) || ticks >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return Math.max((int) Math.ceil(ticks), 1);
    }

    /**
     * Re-applies volumes above 1 to the channel, since the engine's own volume calculation clamps them.
     */
    @Unique
    private void acoustic$syncUnclampedVolume(AcousticSoundInstance instance) {
        if (instance.isStopped()) {
            return;
        }
        float volume = instance.getVolume();
        // Values at or below 1 are left to the engine.
        if (volume <= 1F) {
            return;
        }
        // Without a channel handle there is nothing to set.
        ChannelAccess.ChannelHandle handle = instanceToChannel.get(instance);
        if (handle != null) {
            handle.execute(channel -> channel.setVolume(volume));
        }
    }
}
