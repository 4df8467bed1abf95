/*
 * Wraps the whole durability config in one string field; the fixed type id and the string codec
 * below let the record be sent as a custom packet.
 */
package net.belsaren.cdconfig.network;

import io.netty.buffer.ByteBuf;

import net.belsaren.cdconfig.CataclysmRedurable;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the durability config as a JSON string to clients.
 */
public record DurabilityConfigSyncPayload(String json) implements CustomPacketPayload {

    /**
     * Namespaced by the mod id; type() returns this same instance for every payload.
     */
    public static final Type<DurabilityConfigSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(CataclysmRedurable.MOD_ID, "durability_config_sync"));

    /**
     * Encodes the record as one UTF-8 string capped at 32767 characters, mapping string to record
     * and back through the constructor and accessor.
     */
    public static final StreamCodec<ByteBuf, DurabilityConfigSyncPayload> STREAM_CODEC =
            ByteBufCodecs.stringUtf8(32767).map(DurabilityConfigSyncPayload::new, DurabilityConfigSyncPayload::json);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
