// Stand-in for the host (Minecraft/NeoForge), not the real class: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;

/**
 * A connected player on the server: its connection, advancements and last client input.
 */
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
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

    @Override
    public boolean isSpectator() {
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
        connection.messages.add(message);
    }
}
