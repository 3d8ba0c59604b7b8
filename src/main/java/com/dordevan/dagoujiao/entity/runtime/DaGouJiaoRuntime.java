/*
 * Only this class is public; every other runtime in the package is package-private, so outside
 * callers must go through here. Boolean queries are joined with short-circuit ||, so the first
 * runtime that answers true hides the later ones. Beam comes before cannon for cancelling and
 * before flight for ridden ticks and overrides. Logout and dimension change stop the ridden flight
 * before player cleanup, while login clears flight but restores cannon state.
 */
package com.dordevan.dagoujiao.entity.runtime;

import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 狗叫用的运行时事件协调器。
 *
 * <p>把服务器 tick、登录/登出处理、乘骑覆写逻辑，以及网络包注册统一收敛到一个入口，
 * 再分发给各技能包的运行时。
 */
public final class DaGouJiaoRuntime {
    private DaGouJiaoRuntime() {
    }

    /** 执行狗叫自己的实体 tick 流程。 */
    public static void tickEntity(DaGouJiaoEntity entity) {
        // The state manager runs after every skill tick for this dog in the same call.
        CoreRuntime.tickSonic(entity);
        CannonRuntime.tickEntity(entity);
        FlightRuntime.tickEntity(entity);
        WitherRuntime.tickEntity(entity);
        CoreRuntime.tickState(entity);
    }

    /** 执行服务器 tick 前段的仪式逻辑。 */
    public static void tickServerPre(MinecraftServer server) {
        RitualRuntime.tickServerPre(server);
    }

    /** 执行狗叫自己的服务器级状态更新。 */
    public static void tickServer(MinecraftServer server) {
        // Human cannon flights run first and ender dragon execution last, with the dragon ritual
        // and wither post-tick between the world effects and the execution.
        CannonRuntime.tickHumanFlights(server);
        BeamRuntime.tickServer(server);
        ChewRuntime.tickServer(server);
        CannonRuntime.tickSupport(server);
        CoreRuntime.tickWorldEffects(server);
        RitualRuntime.tickServer(server);
        CoreRuntime.tickEnderDragonExecution(server);
    }

    /** 清掉这只狗在各技能包里的实体级状态。 */
    public static void clearDog(DaGouJiaoEntity entity) {
        // VisualRuntime is not called here; this class uses it only for payload registration.
        BeamRuntime.clearDog(entity);
        ChewRuntime.clearDog(entity);
        FlightRuntime.clearDog(entity);
        CannonRuntime.clearDog(entity);
        CoreRuntime.clearDog(entity);
        WitherRuntime.clearDog(entity);
        RitualRuntime.clearDog(entity);
    }

    /** 当玩家登出时，停止乘骑飞行并清除飞行与人炮相关的玩家状态。 */
    public static void onPlayerLoggedOut(ServerPlayer player) {
        FlightRuntime.onPlayerLoggedOut(player);
        CannonRuntime.clearPlayer(player);
    }

    /** 当玩家重新进入服务器时，清除过期飞行状态并恢复可接管的人炮状态。 */
    public static void onPlayerLoggedIn(ServerPlayer player) {
        // Unlike logout, no mounted flight is stopped here; only leftover player flight state is
        // cleared.
        FlightRuntime.clearPlayer(player);
        CannonRuntime.restorePlayer(player);
    }

    /** 当玩家重生时，清除过期飞行状态与人炮相关的玩家状态。 */
    public static void onPlayerRespawn(ServerPlayer player) {
        FlightRuntime.clearPlayer(player);
        CannonRuntime.clearPlayer(player);
    }

    /** 当玩家跨维度时，停止乘骑飞行并清除飞行与人炮相关的玩家状态。 */
    public static void onPlayerChangedDimension(ServerPlayer player) {
        FlightRuntime.onPlayerChangedDimension(player);
        CannonRuntime.clearPlayer(player);
    }

    /** 把实体加入世界事件交给仪式层处理。 */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        RitualRuntime.onEntityJoinLevel(event);
    }

    /** 用致命伤回调，把末影眨眼返回这类兜底技能接进来。 */
    public static boolean onLivingDeath(LivingDeathEvent event) {
        return CannonRuntime.onLivingDeath(event);
    }

    /** 尝试取消玩家正在蓄力的光束或人炮，任一取消成功即返回 true。 */
    public static boolean cancelPlayerAction(ServerPlayer player) {
        // If a beam charge is cancelled, a cannon charge is not checked in the same call and
        // survives until the next cancel.
        return BeamRuntime.cancelPlayerAction(player) || CannonRuntime.cancelPlayerAction(player);
    }

    /** 返回光束、仪式或啃咬技能是否锁住了这只狗的移动。 */
    public static boolean locksMovement(DaGouJiaoEntity entity) {
        // Any one source is enough to lock movement; beam charging is checked first.
        return BeamRuntime.locksMovement(entity) || RitualRuntime.locksMovement(entity)
                || ChewRuntime.locksMovement(entity);
    }

    /** 返回某只狗是否应该阻止玩家下马。 */
    public static boolean shouldPreventDismount(DaGouJiaoEntity entity) {
        return BeamRuntime.shouldPreventDismount(entity);
    }

    /** 让光束或飞行技能接管乘骑 tick，任一接管时返回 true。 */
    public static boolean tickRidden(DaGouJiaoEntity entity, Player player) {
        // While a beam charges, the flight ridden tick is skipped even if the dog is flying.
        return BeamRuntime.tickRidden(entity, player) || FlightRuntime.tickRidden(entity, player);
    }

    /** 依次询问会改写乘骑输入的技能，返回第一个覆写值。 */
    public static Vec3 getRiddenInputOverride(DaGouJiaoEntity entity) {
        Vec3 beamInput = BeamRuntime.getRiddenInputOverride(entity);
        if (beamInput != null) {
            return beamInput;
        }
        // Null from both runtimes means neither a beam charge nor flight is active, and the caller
        // uses normal rider input.
        return FlightRuntime.getRiddenInputOverride(entity);
    }

    /** 依次询问会改写乘骑速度的技能，返回第一个覆写值。 */
    public static Float getRiddenSpeedOverride(DaGouJiaoEntity entity) {
        Float beamSpeed = BeamRuntime.getRiddenSpeedOverride(entity);
        if (beamSpeed != null) {
            return beamSpeed;
        }
        return FlightRuntime.getRiddenSpeedOverride(entity);
    }

    /** 判断某次乘客移除请求是否应该被技能锁拦截。 */
    public static boolean shouldPreventPassengerRemoval(DaGouJiaoEntity entity, Entity passenger) {
        // Only a charging dragon beam can block removal, and only for player passengers.
        return BeamRuntime.shouldPreventPassengerRemoval(entity, passenger);
    }

    /** 把所有相关技能运行时注册到 payload 注册表。 */
    public static void registerPayloads(PayloadRegistrar registrar) {
        BeamRuntime.registerPayloads(registrar);
        CannonRuntime.registerPayloads(registrar);
        ChewRuntime.registerPayloads(registrar);
        WitherRuntime.registerPayloads(registrar);
        FlightRuntime.registerPayloads(registrar);
        VisualRuntime.registerPayloads(registrar);
    }
}
