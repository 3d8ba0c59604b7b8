/*
 * Changes how a player is drawn while a dagoujiao holds them in its mouth or while they fly as a
 * human cannon. Before the player is rendered, the player is looked up in the client level from
 * the render state's entity id. If either condition holds, the render state is forced into a full
 * swimming pose. The body then faces the holding dagoujiao's yaw or, failing that, the player's
 * horizontal movement direction.
 */
package com.dordevan.dagoujiao.client.renderer;

import com.dordevan.dagoujiao.client.player.DaGouJiaoHumanCannonClientState;
import com.dordevan.dagoujiao.entity.DaGouJiaoEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * 人类大炮的玩家渲染助手：被大勾脚叼着或处于人类大炮飞行状态的玩家
 * 以游泳姿势渲染，并朝向大勾脚或移动方向。
 */
public class DaGouJiaoPlayerRenderEvents {
    /**
     * Passenger and crouching flags are cleared so that sitting or sneaking poses cannot override
     * the swimming pose. yRot is zeroed and the facing goes into bodyRot and flyingYRot, so the
     * whole body turns rather than only the head.
     */
    public static void renderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = getHumanCannonRenderedPlayer(event);
        if (player == null) {
            return;
        }

        event.getRenderState().pose = Pose.SWIMMING;
        event.getRenderState().xRot = 0.0F;
        event.getRenderState().isPassenger = false;
        event.getRenderState().isCrouching = false;
        event.getRenderState().isVisuallySwimming = true;
        event.getRenderState().swimAmount = 1.0F;

        DaGouJiaoEntity dagoujiao = getHumanCannonDog(player);
        float facingYaw = dagoujiao != null ? dagoujiao.getYRot() : getMovementYaw(player);
        event.getRenderState().yRot = 0.0F;
        event.getRenderState().bodyRot = facingYaw;
        event.getRenderState().flyingYRot = facingYaw;
        event.getRenderState().shouldApplyFlyingYRot = false;
    }

    /**
     * Returns null when there is no level, when the id does not resolve to a player, or when the
     * player is neither held in a mouth nor flying.
     */
    private static Player getHumanCannonRenderedPlayer(RenderPlayerEvent event) {
        if (Minecraft.getInstance().level == null) {
            return null;
        }

        Entity renderedEntity = Minecraft.getInstance().level.getEntity(event.getRenderState().id);
        if (!(renderedEntity instanceof Player player)) {
            return null;
        }

        if (!isMouthPassenger(player) && !DaGouJiaoHumanCannonClientState.isFlying(player)) {
            return null;
        }

        return player;
    }

    private static boolean isMouthPassenger(Player player) {
        DaGouJiaoEntity dagoujiao = getHumanCannonDog(player);
        return dagoujiao != null && dagoujiao.isHumanCannonPassenger(player);
    }

    /**
     * The player's vehicle is checked first. Otherwise every entity in the level's render list is
     * scanned, so a pre-render event can run this scan twice, once here and once through
     * isMouthPassenger.
     */
    private static DaGouJiaoEntity getHumanCannonDog(Player player) {
        Entity vehicle = player.getVehicle();
        if (vehicle instanceof DaGouJiaoEntity dagoujiao && dagoujiao.isHumanCannonPassenger(player)) {
            return dagoujiao;
        }

        if (Minecraft.getInstance().level != null) {
            for (Entity entity : Minecraft.getInstance().level.entitiesForRendering()) {
                if (entity instanceof DaGouJiaoEntity dagoujiao && dagoujiao.isHumanCannonPassenger(player)) {
                    return dagoujiao;
                }
            }
        }

        return null;
    }

    /**
     * Below a horizontal speed of 0.01 the player's own yaw is kept. Otherwise atan2(−x, z) gives
     * yaw 0 when moving along +Z and −90 when moving along +X.
     */
    private static float getMovementYaw(Player player) {
        Vec3 deltaMovement = player.getDeltaMovement();
        if (deltaMovement.horizontalDistanceSqr() < 0.0001) {
            return player.getYRot();
        }
        return (float) (Math.atan2(-deltaMovement.x, deltaMovement.z) * 180.0 / Math.PI);
    }
}
