// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Posted for each phase of a player's use of an item on a block.
 */
public class UseItemOnBlockEvent extends Event implements ICancellableEvent {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos pos;
    private final UsePhase usePhase;

    public UseItemOnBlockEvent(Level level, Player player, InteractionHand hand, BlockPos pos, UsePhase usePhase) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.pos = pos;
        this.usePhase = usePhase;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockPos getPos() {
        return pos;
    }

    public UsePhase getUsePhase() {
        return usePhase;
    }

    public enum UsePhase {
        ITEM_BEFORE_BLOCK,
        BLOCK,
        ITEM_AFTER_BLOCK
    }
}
