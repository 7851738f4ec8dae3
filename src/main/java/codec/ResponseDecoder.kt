/*
 * Undoes the protocol's encoding of a reply's data: Base64 (no wrap) to UTF-8 text.
 */
package codec

import android.util.Base64

object ResponseDecoder {

    fun decode(data: String): String {
        return String(Base64.decode(data, Base64.NO_WRAP), Charsets.UTF_8)
    }
}
