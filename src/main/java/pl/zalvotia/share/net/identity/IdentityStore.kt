package pl.zalvotia.share.net.identity

import android.content.Context

/** The server identity keys that the user trusts, one per URL prefix, as hex. */
object IdentityStore {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("identity", Context.MODE_PRIVATE)

    fun get(ctx: Context, urlPrefix: String): ByteArray? = prefs(ctx).getString(urlPrefix, null)?.hexToByteArray()

    fun put(ctx: Context, urlPrefix: String, pubkey: ByteArray) {
        prefs(ctx).edit().putString(urlPrefix, pubkey.toHexString()).commit()
    }

    fun clear(ctx: Context, urlPrefix: String) {
        prefs(ctx).edit().remove(urlPrefix).commit()
    }
}
