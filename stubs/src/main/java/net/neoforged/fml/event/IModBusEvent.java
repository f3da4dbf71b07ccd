// Stand-in for FML's IModBusEvent marker, written for this project: events of this type go on the mod bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
