// Stand-in for Minecraft's ByteBufCodecs: a length-prefixed UTF-8 string that refuses one longer
// than its maximum, writing or reading.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
            @Override
            public String decode(ByteBuf buffer) {
                String value = buffer.readCharSequence(buffer.readInt(), StandardCharsets.UTF_8).toString();
                return check(value);
            }

            @Override
            public void encode(ByteBuf buffer, String value) {
                byte[] bytes = check(value).getBytes(StandardCharsets.UTF_8);
                // Writes a fixed four-byte int length, unlike vanilla, which writes a VarInt
                // prefix.
                buffer.writeInt(bytes.length).writeBytes(bytes);
            }

            private String check(String value) {
                if (value.length() > maxLength) {
                    throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
                }
                return value;
            }
        };
    }
}
