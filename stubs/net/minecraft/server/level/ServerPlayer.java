// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server.level;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A connected player on the server: its connection, advancements and last client input.
 */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private Input lastClientInput = Input.EMPTY;
    private boolean spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public Input getLastClientInput() {
        return lastClientInput;
    }

    public void setLastClientInput(Input input) {
        this.lastClientInput = input;
        this.xxa = (input.left() == input.right() ? 0.0F : input.left() ? 1.0F : -1.0F);
        this.zza = (input.forward() == input.backward() ? 0.0F : input.forward() ? 1.0F : -1.0F);
        this.jumping = input.jump();
        setShiftKeyDown(input.shift());
    }

    /**
     * A teleport leaves the vehicle first; into another level it is a change of dimension, posted
     * as PlayerChangedDimensionEvent once the player is there.
     */
    @Override
    public boolean teleportTo(ServerLevel targetLevel, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean setCamera) {
        ResourceKey<Level> from = level().dimension();
        stopRiding();
        super.teleportTo(targetLevel, x, y, z, relatives, yRot, xRot, setCamera);
        if (!targetLevel.dimension().equals(from)) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, targetLevel.dimension()));
        }
        return true;
    }

    @Override
    public boolean isSpectator() {
        // Reads a plain flag set by setSpectator, unlike Minecraft, where spectator mode follows
        // the player's game mode.
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.messages.add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // The actionBar flag is ignored, unlike Minecraft, which shows such messages above the
        // hotbar instead of in chat.
        connection.messages.add(message);
    }
}
