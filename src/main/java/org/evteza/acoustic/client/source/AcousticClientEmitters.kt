/*
 * Maps emitter type ids to factories that turn serialized emitter data into client-side trackers.
 * Each registration wraps a typed factory and is keyed by the type's id. The create method looks
 * that id up, builds registry-aware NBT ops from the current client level, and passes the encoded
 * data, ops and a fresh context to the registration. Built-in types are registered when the object
 * is first initialized, so any later registration of one of their ids fails.
 */
package org.evteza.acoustic.client.source

import com.mojang.logging.LogUtils
import net.minecraft.client.Minecraft
import net.minecraft.nbt.NbtOps
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3
import org.evteza.acoustic.source.AcousticEmitterType
import org.evteza.acoustic.source.AcousticEmitters
import org.evteza.acoustic.source.AcousticEntityAnchor
import org.evteza.acoustic.source.SerializedAcousticEmitter
import org.slf4j.Logger
import java.util.concurrent.ConcurrentHashMap

/**
 * Registry for translating serialized emitter data into client trackers.
 *
 * The client must explicitly register trackers for each type it should render
 * locally.
 */
object AcousticClientEmitters {
    private val registrations: ConcurrentHashMap<ResourceLocation, EmitterRegistration> = ConcurrentHashMap()

    init {
        registerBuiltIns()
    }

    @JvmStatic
    fun <T : Any> register(type: AcousticEmitterType<T>, factory: AcousticEmitterFactory<T>) {
        val registration = TypedEmitterRegistration(type, factory)
        // putIfAbsent checks and inserts in one atomic step, so a second registration for an id
        // throws IllegalArgumentException and the first one stays.
        require(registrations.putIfAbsent(type.id, registration) == null) {
            "Acoustic emitter type ${type.id} is already registered on the client"
        }
    }

    internal fun create(serialized: SerializedAcousticEmitter): AcousticEmitterTracker? {
        val minecraft = Minecraft.getInstance()
        val level = minecraft.level
        // Decoding and the context both need a level, so with no level loaded creation logs a
        // warning and returns null.
        if (level == null) {
            LOGGER.warn("Cannot create acoustic emitter {} without a client level", serialized.typeId)
            return null
        }

        // An id with no registration also yields null rather than an exception.
        val registration = registrations[serialized.typeId] ?: run {
            LOGGER.warn("No client tracker is registered for acoustic emitter {}", serialized.typeId)
            return null
        }

        val ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE)
        val context = AcousticEmitterContext(minecraft, level)
        return registration.create(serialized.encodedData(), ops, context)
    }

    private fun registerBuiltIns() {
        register(AcousticEmitters.LISTENER_TYPE) { _, _ ->
            ConstantEmitterTracker(AcousticEmitterState.Relative)
        }
        register(AcousticEmitters.POSITION_TYPE) { data, _ ->
            ConstantEmitterTracker(data.position.available())
        }
        register(AcousticEmitters.ENTITY_TYPE) { data, context ->
            EntityEmitterTracker(data.entity, context) { entity, partialTick ->
                when (data.anchor) {
                    AcousticEntityAnchor.FEET -> entity.getPosition(partialTick)
                    // Raises the interpolated feet position by half the bounding-box height, so an
                    // entity 1.8 tall is heard at feet y plus 0.9.
                    AcousticEntityAnchor.CENTER -> entity.getPosition(partialTick).add(
                        0.0,
                        entity.bbHeight / 2.0,
                        0.0
                    )
                    AcousticEntityAnchor.EYES -> entity.getEyePosition(partialTick)
                }
            }
        }
        // The position lambda returns null when the entity has no attachment of that kind at that
        // index. Otherwise it adds the offset, computed for the current view yaw, to the
        // interpolated position.
        register(AcousticEmitters.ENTITY_ATTACHMENT_TYPE) { data, context ->
            EntityEmitterTracker(data.entity, context) { entity, partialTick ->
                entity.attachments.getNullable(
                    data.attachment,
                    data.index,
                    entity.getViewYRot(partialTick)
                )?.let { offset ->
                    entity.getPosition(partialTick).add(offset)
                }
            }
        }
        register(AcousticEmitters.NAMED_ATTACHMENT_TYPE) { data, _ ->
            NamedAttachmentTracker(data.id)
        }
    }
}

/**
 * Counts an entity as gone for good only when its removal reason is KILLED, or when it is a living
 * entity that is dead or dying.
 */
internal fun Entity.isPermanentlyRemoved(): Boolean =
    removalReason == Entity.RemovalReason.KILLED ||
        (this is LivingEntity && isDeadOrDying)

/**
 * Wraps a position in an Available state, with zero velocity unless a velocity is passed.
 */
internal fun Vec3.available(velocity: Vec3 = Vec3.ZERO): AcousticEmitterState.Available =
    AcousticEmitterState.Available(AcousticEmitterTransform(this, velocity))

internal val LOGGER: Logger = LogUtils.getLogger()
