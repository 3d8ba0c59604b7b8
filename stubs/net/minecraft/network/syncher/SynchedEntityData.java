// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/**
 * An entity's data kept in step with clients: each value under the accessor its class defined.
 * A value set to something new is marked dirty until packed to be sent.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final Entity entity;
    private final EntityDataAccessor<?>[] accessors;
    private final Object[] values;
    private final Object[] defaults;
    private final boolean[] dirty;

    private SynchedEntityData(Entity entity, EntityDataAccessor<?>[] accessors, Object[] values) {
        this.entity = entity;
        this.accessors = accessors;
        this.values = values;
        this.defaults = values.clone();
        this.dirty = new boolean[values.length];
    }

    /**
     * Ids run on from the superclass's, so a subclass's accessors never clash with its parent's.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // No limit on ids, while the game throws once an id passes 254.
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
            dirty[accessor.id()] = true;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    /**
     * The values changed since the last pack, which are no longer dirty after; empty when none.
     */
    public List<DataValue<?>> packDirty() {
        // Empty when nothing changed, while the game returns null instead.
        List<DataValue<?>> packed = new ArrayList<>();
        for (int id = 0; id < values.length; id++) {
            if (dirty[id]) {
                dirty[id] = false;
                packed.add(DataValue.create(accessors[id], values[id]));
            }
        }
        return packed;
    }

    /**
     * The values that differ from those defined, as sent when a client first sees the entity.
     */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> packed = new ArrayList<>();
        for (int id = 0; id < values.length; id++) {
            if (values[id] != null && !values[id].equals(defaults[id])) {
                packed.add(DataValue.create(accessors[id], values[id]));
            }
        }
        return packed;
    }

    /**
     * Takes values sent by the other side, as a client does for its copy of an entity.
     */
    public void assignValues(List<DataValue<?>> sent) {
        for (DataValue<?> value : sent) {
            if (!value.value().equals(values[value.id()])) {
                values[value.id()] = value.value();
                entity.onSyncedDataUpdated(accessors[value.id()]);
            }
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        @SuppressWarnings("unchecked")
        static <T> DataValue<T> create(EntityDataAccessor<T> accessor, Object value) {
            return new DataValue<>(accessor.id(), accessor.serializer(), (T) value);
        }
    }

    public static class Builder {
        private static final int MAX_ID = 254;
        private final Entity entity;
        private final EntityDataAccessor<?>[] accessors = new EntityDataAccessor<?>[MAX_ID + 1];
        private final Object[] values = new Object[MAX_ID + 1];

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values[accessor.id()] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            }
            accessors[accessor.id()] = accessor;
            values[accessor.id()] = value;
            return this;
        }

        public SynchedEntityData build() {
            // No check for gaps here, while the game throws at build if any id up to its count was
            // never defined.
            return new SynchedEntityData(entity, accessors, values);
        }
    }
}
