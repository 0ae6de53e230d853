// Stand-in for Forge 47, not the real loader.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        /** Runs the work on the receiving side's main thread, which is this one here. */
        public CompletableFuture<Void> enqueueWork(Runnable work) { return CompletableFuture.runAsync(work, Runnable::run); }

        /** Nothing here reads it: a message that reached its handler counts as handled. */
        public void setPacketHandled(boolean handled) {}
    }
}
