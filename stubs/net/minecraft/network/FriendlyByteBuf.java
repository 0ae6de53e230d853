// Stand-in for Minecraft 1.20.1, not the real game.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The game's packet buffer, over a Netty buffer as the game's is. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }

    public FriendlyByteBuf writeInt(int value) { source.writeInt(value); return this; }

    public FriendlyByteBuf writeByte(int value) { source.writeByte(value); return this; }

    public boolean readBoolean() { return source.readBoolean(); }

    public int readInt() { return source.readInt(); }

    public byte readByte() { return source.readByte(); }
}
