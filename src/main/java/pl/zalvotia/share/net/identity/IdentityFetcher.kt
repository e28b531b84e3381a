/*
 * Turns a user-entered URL prefix into the server's 32-byte identity key with one blocking HTTP
 * GET. The prefix is trimmed and joined to the path, adding a slash only when missing, and must
 * use http or https. Blank or unparseable URLs, connect and read errors, and non-200 statuses come
 * back as HttpFailure. A body that is not JSON with a true status and a 64-digit hex result comes
 * back as BadResponse. Every message is a localized string that carries its detail.
 */
package pl.zalvotia.share.net.identity

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import org.json.JSONException
import org.json.JSONObject
import pl.zalvotia.share.BuildConfig
import pl.zalvotia.share.R

/**
 * Fetches the server's Ed25519 identity key from `<URL prefix>api/identity`, which answers
 * `{"status": true, "result": "<64 hex digits>"}`. Blocking: call it off the main thread.
 */
object IdentityFetcher {
    private const val PATH = "api/identity"
    private const val KEY_HEX_LENGTH = 64

    /**
     * Success holds the decoded key; the two failure kinds separate transport problems from a
     * reply that arrived but is unusable.
     */
    sealed class Result {
        class Success(val pubkey: ByteArray) : Result()
        data class HttpFailure(val message: String) : Result()
        data class BadResponse(val message: String) : Result()
    }

    fun fetch(appContext: Context, urlPrefixRaw: String, ignoreSslErrors: Boolean): Result {
        val prefix = urlPrefixRaw.trim()
        if (prefix.isEmpty()) return Result.HttpFailure(appContext.getString(R.string.ident_fetch_url_blank))
        val url = try {
            URL(if (prefix.endsWith("/")) prefix + PATH else "$prefix/$PATH").also {
                // require throws on any other scheme; the catch below turns that, like a malformed
                // URL, into the unparseable message.
                require(it.protocol == "http" || it.protocol == "https")
            }
        } catch (e: Exception) {
            return Result.HttpFailure(appContext.getString(R.string.ident_fetch_url_unparseable, prefix))
        }
        // The same timeout as the UDP handshake wait, applied to connect and to each read.
        val timeoutMs = BuildConfig.RECV_TIMEOUT_MS.toInt()
        val conn = try {
            (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = timeoutMs
                readTimeout = timeoutMs
                if (ignoreSslErrors && this is HttpsURLConnection) trustAnyServer(this)
                // Connecting here lets connect errors get a different message from read errors.
                connect()
            }
        } catch (e: IOException) {
            return Result.HttpFailure(appContext.getString(R.string.ident_fetch_connect_failed, e.message ?: e.javaClass.simpleName))
        }
        val body = try {
            val code = conn.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                return Result.HttpFailure(appContext.getString(R.string.ident_fetch_http_status, code))
            }
            // use closes the stream; decodeToString reads the body as UTF-8.
            conn.inputStream.use { it.readBytes().decodeToString() }
        } catch (e: IOException) {
            return Result.HttpFailure(appContext.getString(R.string.ident_fetch_read_failed, e.message ?: e.javaClass.simpleName))
        } finally {
            // Runs on every exit above, the non-200 return included, releasing the connection.
            conn.disconnect()
        }
        val json = try {
            JSONObject(body)
        } catch (e: JSONException) {
            return Result.BadResponse(appContext.getString(R.string.ident_fetch_not_json))
        }
        // A missing status counts as false.
        if (!json.optBoolean("status", false)) {
            return Result.BadResponse(appContext.getString(R.string.ident_fetch_status_false))
        }
        // A result that is not a JSON string, such as a number, is treated as missing.
        val hex = json.opt("result") as? String
            ?: return Result.BadResponse(appContext.getString(R.string.ident_fetch_missing_result))
        // Both letter cases are accepted; this runs before the length check, so a non-hex value of
        // any length reports non-hex.
        if (!hex.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) {
            return Result.BadResponse(appContext.getString(R.string.ident_fetch_non_hex))
        }
        if (hex.length != KEY_HEX_LENGTH) {
            return Result.BadResponse(appContext.getString(R.string.ident_fetch_bad_hex_length, hex.length))
        }
        // 64 digits decode to 32 bytes.
        return Result.Success(hex.hexToByteArray())
    }

    /** Trusts any certificate and host name, for this one connection only. */
    private fun trustAnyServer(conn: HttpsURLConnection) {
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        conn.sslSocketFactory = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) }.socketFactory
        conn.setHostnameVerifier { _, _ -> true }
    }
}
