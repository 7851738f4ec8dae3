/*
 * Decoder of the SDK's hidden strings. It decodes nothing: the input comes back as its bytes, so
 * the hidden strings stay hidden and the paths built from them stay empty.
 */
package codec;

import java.nio.charset.StandardCharsets;

public class TextCodec {

    public static byte[] decode(String text, int mode) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
