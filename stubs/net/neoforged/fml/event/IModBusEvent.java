// Stand-in for the host (NeoForge), not the real class: only what the mod calls.
package net.neoforged.fml.event;

/**
 * Marks an event that the loader posts on the mod bus; every other event goes on the game bus.
 */
public interface IModBusEvent {
}
