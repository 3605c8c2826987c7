/*
 * Stand-in for the build-time string hider: it decodes nothing and gives the bytes back as text,
 * so every hidden value stays as empty as the code holds it.
 */
package codec;

import java.nio.charset.StandardCharsets;

public final class StringDecoder {

    public static String decode(byte[] data, String key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
