// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/**
 * An entity's data kept in step with clients: each value under the accessor its class defined.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final Entity entity;
    private final Object[] values;

    private SynchedEntityData(Entity entity, Object[] values) {
        this.entity = entity;
        this.values = values;
    }

    /**
     * Ids run on from the superclass's, so a subclass's accessors never clash with its parent's.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (ID_COUNTS) {
            int id = ID_COUNTS.containsKey(owner) ? ID_COUNTS.get(owner) : firstIdFor(owner);
            ID_COUNTS.put(owner, id + 1);
            return serializer.createAccessor(id);
        }
    }

    private static int firstIdFor(Class<?> owner) {
        for (Class<?> parent = owner.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
            if (ID_COUNTS.containsKey(parent)) {
                return ID_COUNTS.get(parent);
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        Object value = values[accessor.id()];
        if (value == null) {
            throw new IllegalStateException("Data accessor " + accessor.id() + " was not defined for " + entity.getClass());
        }
        return (T) value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!value.equals(values[accessor.id()])) {
            values[accessor.id()] = value;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private static final int MAX_ID = 254;
        private final Entity entity;
        private final Object[] values = new Object[MAX_ID + 1];

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values[accessor.id()] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            }
            values[accessor.id()] = value;
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values);
        }
    }
}
