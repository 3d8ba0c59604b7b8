// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;

/**
 * A player's use of the item in hand on a block: each phase is posted as UseItemOnBlockEvent,
 * and a cancelled phase ends the use.
 */
public class ServerPlayerGameMode {
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        for (UseItemOnBlockEvent.UsePhase phase : UseItemOnBlockEvent.UsePhase.values()) {
            if (NeoForge.EVENT_BUS.post(new UseItemOnBlockEvent(level, player, hand, hitResult.getBlockPos(), phase)).isCanceled()) {
                // Minecraft returns the event's cancellation result, not always FAIL.
                return InteractionResult.FAIL;
            }
        }
        return InteractionResult.PASS;
    }
}
