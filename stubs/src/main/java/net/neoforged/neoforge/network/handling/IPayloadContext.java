// Stand-in for NeoForge's IPayloadContext, written for this project: the mod never reads the context.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
