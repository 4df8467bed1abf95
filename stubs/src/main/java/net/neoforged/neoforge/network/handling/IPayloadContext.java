// Stand-in for NeoForge's IPayloadContext: runs work on the game thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

@FunctionalInterface
public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
}
