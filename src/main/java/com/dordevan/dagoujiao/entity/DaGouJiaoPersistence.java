/*
 * Saves the entity's custom fields under fixed string keys and restores them. Absent keys fall
 * back to defaults. load sets every field, then reapplies size, which can change maximum health,
 * then restores the saved health clamped to the new maximum. Finally it resets flight and runtime
 * skill state, which are never saved. Changing that order could clip or lose the saved health.
 */
package com.dordevan.dagoujiao.entity;

import com.dordevan.dagoujiao.entity.growth.DaGouJiaoSizeManager;
import com.dordevan.dagoujiao.entity.runtime.DaGouJiaoRuntime;
import com.dordevan.dagoujiao.entity.skill.flight.DragonFlightMode;
import com.dordevan.dagoujiao.entity.state.DaGouJiaoStateType;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

final class DaGouJiaoPersistence {
    private static final String STATE_TAG = "DaGouJiaoState";
    private static final String COCOA_RAGE_TICKS_TAG = "CocoaRageTicks";
    private static final String COCOA_RAGE_BASE_SCALE_TAG = "CocoaRageBaseScale";
    private static final String NETHER_STAR_CANNON_TICKS_TAG = "NetherStarCannonTicks";
    private static final String WARDEN_FORM_TAG = "WardenForm";
    private static final String END_WARDEN_FORM_TAG = "EndWardenForm";
    private static final String BREEZE_WIND_TICKS_TAG = "BreezeWindTicks";
    private static final String ABSORBED_MOBS_TAG = "AbsorbedMobs";
    /**
     * Older key, read only as a fallback when AbsorbedMobs is absent, and never written.
     */
    private static final String LEGACY_ABSORBED_CHICKENS_TAG = "AbsorbedChickens";
    private static final String DRAGON_USURP_MARKED_TAG = "DragonUsurpMarked";
    private static final String DRAGON_USURP_PLAYER_UUID_TAG = "DragonUsurpPlayerUuid";
    private static final String WITHER_USURP_READY_TAG = "WitherUsurpReady";
    private static final String RITUAL_STILL_UNTIL_GAME_TIME_TAG = "RitualStillUntilGameTime";
    /**
     * This is the key vanilla uses for health. It is read before size is reapplied, so the saved
     * value can be set again against the recalculated maximum.
     */
    private static final String VANILLA_HEALTH_TAG = "Health";

    private DaGouJiaoPersistence() {
    }

    static void save(DaGouJiaoEntity entity, ValueOutput output) {
        // The state is stored by ordinal position, so reordering the enum constants would change
        // what existing saves mean. byId maps the number back to a state.
        output.putInt(STATE_TAG, entity.getDaGouJiaoStateType().ordinal());
        output.putInt(COCOA_RAGE_TICKS_TAG, entity.getCocoaRageTicks());
        output.putFloat(COCOA_RAGE_BASE_SCALE_TAG, entity.getCocoaRageBaseScale());
        output.putInt(NETHER_STAR_CANNON_TICKS_TAG, entity.getNetherStarCannonTicks());
        output.putBoolean(WARDEN_FORM_TAG, entity.isWardenForm());
        output.putBoolean(END_WARDEN_FORM_TAG, entity.isEndWardenForm());
        output.putInt(BREEZE_WIND_TICKS_TAG, entity.getBreezeWindTicks());
        output.putInt(ABSORBED_MOBS_TAG, entity.getAbsorbedMobCount());
        output.putBoolean(DRAGON_USURP_MARKED_TAG, entity.isDragonUsurpMarked());
        output.putBoolean(WITHER_USURP_READY_TAG, entity.isWitherUsurpReady());
        output.putLong(RITUAL_STILL_UNTIL_GAME_TIME_TAG, entity.getRitualStillUntilGameTime());
        // Written only when a UUID is present. On load, a missing key becomes null.
        entity.getDragonUsurpPlayerUuid().ifPresent(uuid -> output.putString(DRAGON_USURP_PLAYER_UUID_TAG, uuid.toString()));
    }

    static void load(DaGouJiaoEntity entity, ValueInput input) {
        // If the key is missing, the entity's current health is used instead.
        float savedVanillaHealth = input.getFloatOr(VANILLA_HEALTH_TAG, entity.getHealth());
        entity.setDaGouJiaoStateType(DaGouJiaoStateType.byId(input.getIntOr(STATE_TAG, DaGouJiaoStateType.NORMAL.ordinal())));
        entity.setCocoaRageTicks(input.getIntOr(COCOA_RAGE_TICKS_TAG, 0));
        entity.setCocoaRageBaseScale(input.getFloatOr(COCOA_RAGE_BASE_SCALE_TAG, 1.0F));
        entity.setNetherStarCannonTicks(input.getIntOr(NETHER_STAR_CANNON_TICKS_TAG, 0));
        entity.setWardenForm(input.getBooleanOr(WARDEN_FORM_TAG, false));
        entity.setEndWardenForm(input.getBooleanOr(END_WARDEN_FORM_TAG, false));
        entity.setBreezeWindTicks(input.getIntOr(BREEZE_WIND_TICKS_TAG, 0));
        // Prefers the current key, then the legacy one, then 0.
        entity.setAbsorbedMobCount(input.getIntOr(ABSORBED_MOBS_TAG, input.getIntOr(LEGACY_ABSORBED_CHICKENS_TAG, 0)));
        entity.setDragonUsurpMarked(input.getBooleanOr(DRAGON_USURP_MARKED_TAG, false));
        entity.setWitherUsurpReady(input.getBooleanOr(WITHER_USURP_READY_TAG, false));
        entity.setRitualStillUntilGameTime(input.getLongOr(RITUAL_STILL_UNTIL_GAME_TIME_TAG, 0L));
        entity.setDragonUsurpPlayerUuid(parseUuid(input.getString(DRAGON_USURP_PLAYER_UUID_TAG)));
        DaGouJiaoSizeManager.applySize(entity);
        // Saved health of zero or less is skipped, leaving the health the entity already has.
        // Otherwise, for example, 80 is kept against a maximum of 120 but cut to 6 against a
        // maximum of 6.
        if (savedVanillaHealth > 0.0F) {
            entity.setHealth(Math.min(savedVanillaHealth, entity.getMaxHealth()));
        }
        clearTransientRuntimeState(entity);
    }

    private static void clearTransientRuntimeState(DaGouJiaoEntity entity) {
        // Flight is always reset to grounded with gravity on, since flight state is not saved.
        entity.setDragonFlightMode(DragonFlightMode.GROUNDED);
        entity.setDragonFlightSpeed(0.0F);
        entity.setDragonFlightHighSpeed(false);
        entity.setNoGravity(false);
        // Runtime skill state is cleared only on the server.
        if (!entity.level().isClientSide) {
            DaGouJiaoRuntime.clearDog(entity);
        }
    }

    /**
     * Returns null for an empty or malformed value instead of letting the parse exception escape.
     */
    private static UUID parseUuid(Optional<String> playerUuidString) {
        if (playerUuidString.isEmpty()) {
            return null;
        }

        try {
            return UUID.fromString(playerUuidString.get());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
