// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/**
 * An entity known by its UUID, looked up in a level when needed.
 */
public final class EntityReference<E extends Entity> {
    private final UUID uuid;

    public EntityReference(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public E getEntity(Level level, Class<E> type) {
        Entity entity = level.getEntity(uuid);
        return type.isInstance(entity) ? type.cast(entity) : null;
    }
}
