/*
 * Runs one UDP session with the location server from dial to close. run connects the socket and
 * sends HELLO. The HANDSHAKE reply yields an X25519 inner key, checked against the server's
 * identity when the setting asks. session then loops: pinging, draining queued payloads and
 * reading sealed replies until an end is requested, the server says bye, or silence lasts too
 * long. Other threads reach it only through post, requestEnd and stop, which touch the channel and
 * two volatile flags. Failures become UiErrors with localized text and the endpoint, stored via
 * ConnectionState; finally closes the socket and clears the active flag.
 */
package pl.zalvotia.share.net

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.PortUnreachableException
import java.net.SocketTimeoutException
import java.nio.BufferUnderflowException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import pl.zalvotia.share.BuildConfig
import pl.zalvotia.share.R
import pl.zalvotia.share.net.identity.IdentityStore
import pl.zalvotia.share.protocol.FrameReader
import pl.zalvotia.share.protocol.FrameType
import pl.zalvotia.share.protocol.HandshakeStatus
import pl.zalvotia.share.protocol.PROTO_VERSION
import pl.zalvotia.share.protocol.PingFrame
import pl.zalvotia.share.protocol.ServerHandshakeFrame
import pl.zalvotia.share.protocol.SessionCrypto
import pl.zalvotia.share.protocol.StatefulEncoder
import pl.zalvotia.share.settings.Settings

/**
 * The session with the location server for one connection, over UDP: handshake with the identity
 * check, a ping every PING_INTERVAL_MS, sealed payloads, and a bye burst at the end. [run] returns
 * when the session ends; failures land in ConnectionState.lastError.
 */
internal class ConnectionDriver(private val service: ConnectionService) {
    /**
     * Carries a ready-made UiError out of nested code to run's catch, where it becomes lastError
     * unless an end was requested.
     */
    private class SessionError(val error: UiError) : Exception()

    /**
     * Created with the driver and closed when run returns, so one driver serves one session.
     */
    private val socket = DatagramSocket()
    /**
     * trySend never suspends here: when 16 payloads wait, the oldest is dropped to make room.
     */
    private val outgoing = Channel<SharePayload>(16, BufferOverflow.DROP_OLDEST)
    /**
     * Set at the start of run; endpoint and every error text read it, so neither works before run.
     */
    private lateinit var settings: Settings.Snapshot
    private val endpoint get() = "${settings.serverHost}:${settings.serverPort}"
    private val recvTimeoutMs = BuildConfig.RECV_TIMEOUT_MS.toLong()
    private val pingIntervalMs = BuildConfig.PING_INTERVAL_MS.toLong()
    /**
     * Volatile because requestEnd and stop may be called from another thread while run's loop
     * reads these flags on an IO thread.
     */
    @Volatile private var endRequested = false
    @Volatile private var stopped = false
    /**
     * Taken from the handshake reply; every sealed frame header carries it, and incoming frames
     * must match it.
     */
    private var connectionId = 0L
    private var innerKey = ByteArray(0)

    /** Queues a payload; it is sent once the session is up, the oldest dropped when 16 wait. */
    fun post(payload: SharePayload) {
        // The result is ignored; with DROP_OLDEST a full buffer is not a failure.
        outgoing.trySend(payload)
    }

    /** Asks the session to send its bye burst and return. */
    fun requestEnd() {
        endRequested = true
    }

    /** Closes the socket at once; a blocked receive ends and [run] returns. */
    fun stop() {
        stopped = true
        // Closing makes a blocked receive throw an IOException; the stopped flag lets run's catch
        // treat it as the requested end.
        socket.close()
    }

    /** Runs the session with the server of [snapshot]. */
    suspend fun run(snapshot: Settings.Snapshot) = withContext(Dispatchers.IO) {
        settings = snapshot
        try {
            ConnectionState.appendLog("dialing $endpoint")
            // connect on a datagram socket sends nothing; it fixes the peer, so later sends need
            // no address and a port-unreachable reply can surface as an exception.
            socket.connect(InetSocketAddress(settings.serverHost, settings.serverPort))
            // Short receives let the loop notice an end request, pings and payloads in time.
            socket.soTimeout = POLL_MS
            innerKey = handshake()
            ConnectionState.setInnerKey(innerKey.toHexString())
            ConnectionState.setConnectionActive(true)
            ConnectionState.appendLog("session up, connection id $connectionId")
            session()
        } catch (e: SessionError) {
            // Ending while the handshake waits is the requested end, not a failure.
            if (!endRequested) fail(e.error)
        } catch (e: PortUnreachableException) {
            // Caught before the general IOException branch because it is a subclass of it.
            fail(error(R.string.err_port_unreachable_title, R.string.err_port_unreachable_detail))
        } catch (e: IOException) {
            // A closed socket after stop() is the requested end, not a failure.
            if (!stopped) {
                // The exception message, when present, is passed as a format argument after the
                // endpoint.
                fail(e.message?.let { error(R.string.err_network_title, R.string.err_network_detail, it) }
                    ?: error(R.string.err_network_title, R.string.err_network_no_detail))
            }
        } finally {
            // Runs on every exit path, errors included, so the socket is closed and the active
            // flag drops.
            socket.close()
            ConnectionState.setConnectionActive(false)
        }
    }

    private suspend fun handshake(): ByteArray {
        // A fresh key pair per session; the private half stays local and only feeds the inner-key
        // derivation.
        val keys = SessionCrypto.x25519KeyPair()
        val own = SessionCrypto.rawPublic(keys.public)
        // HELLO: type u8, protocol version u16, then this side's raw public key.
        send(StatefulEncoder().u8(FrameType.HELLO).u16(PROTO_VERSION).bytes(own).toByteArray())
        // One overall deadline while each receive returns after POLL_MS; e.g. a 5000 ms timeout
        // allows about 25 polls.
        val deadline = System.currentTimeMillis() + recvTimeoutMs
        var reply: ByteArray? = null
        while (reply == null) {
            // An end request during the wait also throws, and run then suppresses the error
            // because endRequested is set.
            if (endRequested || System.currentTimeMillis() > deadline) {
                throw SessionError(error(R.string.err_no_response_title, R.string.err_no_response_detail))
            }
            reply = receive()
        }
        val hs = try {
            // Reply read in order: type u8, status u8, connection id u64, server key, signature;
            // too short a reply throws BufferUnderflowException, reported as malformed.
            val r = FrameReader(reply)
            if (r.u8() != FrameType.HANDSHAKE) {
                throw SessionError(error(R.string.err_unexpected_response_title, R.string.err_unexpected_response_detail))
            }
            val status = r.u8()
            val id = r.u64()
            ServerHandshakeFrame(ecdh = r.bytes(), signature = r.bytes(), status = status, connectionId = id)
        } catch (e: BufferUnderflowException) {
            throw SessionError(error(R.string.err_malformed_response_title, R.string.err_malformed_response_detail))
        }
        // Status is checked before key size, so a refusal still reports the server's reason.
        when (hs.status) {
            HandshakeStatus.OK -> Unit
            // A too-old or too-new protocol offers a button opening the URL prefix, labelled for a
            // newer or older download.
            HandshakeStatus.PROTO_TOO_LOW -> throw SessionError(error(
                R.string.err_proto_too_low_title, R.string.err_proto_too_low_detail,
                actions = listOf(UiErrorAction.OpenUrl(service.getString(R.string.err_proto_download_label_new), settings.urlPrefix)),
            ))
            HandshakeStatus.PROTO_TOO_HIGH -> throw SessionError(error(
                R.string.err_proto_too_high_title, R.string.err_proto_too_high_detail,
                actions = listOf(UiErrorAction.OpenUrl(service.getString(R.string.err_proto_download_label_old), settings.urlPrefix)),
            ))
            else -> throw SessionError(error(R.string.err_server_refused_title, R.string.err_server_refused_detail))
        }
        // X25519 public keys are 32 bytes; any other size cannot be used for the key agreement.
        if (hs.ecdh.size != 32) {
            throw SessionError(error(R.string.err_malformed_response_title, R.string.err_malformed_response_detail))
        }
        // The signed message is this side's key followed by the server's, so both keys are tied to
        // the identity.
        if (settings.verifyServerIdentity) checkIdentity(own + hs.ecdh, hs.signature)
        // Kept only after all checks pass.
        connectionId = hs.connectionId
        return SessionCrypto.innerKey(keys.private, hs.ecdh)
    }

    /**
     * The server signs both ECDH keys with its identity key. A stored key that is missing or does
     * not match is fetched again once when auto-refresh is on.
     */
    private suspend fun checkIdentity(signed: ByteArray, signature: ByteArray) {
        // Keys are stored per URL prefix, not per host and port.
        val stored = IdentityStore.get(service, settings.urlPrefix)
        if (stored != null && SessionCrypto.verify(stored, signed, signature)) return
        if (settings.autoRefreshServerIdentity) {
            ConnectionState.appendLog("identity: stored key ${if (stored == null) "missing" else "does not match"}, refreshing")
            // A null result means the fetch failed, which ends the handshake with its own error.
            val fresh = RefreshIdentityForLambda(settings, service, settings.serverHost)()
                ?: throw SessionError(error(R.string.err_identity_fetch_failed_title, R.string.err_identity_fetch_failed_detail))
            // A fresh key that still fails to verify falls through to the mismatch error below.
            if (SessionCrypto.verify(fresh, signed, signature)) return
        } else if (stored == null) {
            // With auto-refresh off, a missing key has its own error; a stored key that fails
            // verification reaches the mismatch error.
            throw SessionError(error(R.string.err_identity_not_stored_title, R.string.err_identity_not_stored_detail))
        }
        throw SessionError(error(R.string.err_identity_mitm_title, R.string.err_identity_mitm_detail))
    }

    private fun session() {
        var lastHeard = System.currentTimeMillis()
        // Zero makes the first pass ping at once.
        var nextPing = 0L
        // Counts pings; the latest value is the nonce a PONG must echo.
        var pingNonce = 0
        while (!endRequested) {
            val now = System.currentTimeMillis()
            if (now >= nextPing) {
                pingNonce++
                val ping = PingFrame(pingNonce)
                // Ping body: the nonce as u32.
                sendSealed(FrameType.PING, StatefulEncoder().u32(ping.nonce.toLong()).toByteArray())
                nextPing = now + pingIntervalMs
            }
            // Everything queued is sent before the next receive, so a payload waits about one
            // POLL_MS at most.
            while (true) {
                val payload = outgoing.tryReceive().getOrNull() ?: break
                sendSealed(payload)
            }
            // Silence for two ping intervals past the receive timeout ends the session.
            if (now - lastHeard > 2 * pingIntervalMs + recvTimeoutMs) {
                // E.g. with a 5000 ms ping interval and 5000 ms receive timeout, 15 s without any
                // datagram ends the session.
                throw SessionError(error(R.string.err_no_response_title, R.string.err_no_response_detail))
            }
            // A timed-out poll loops back, so the end flag, ping timer and queue are rechecked
            // about every POLL_MS.
            val frame = receive() ?: continue
            // Any datagram resets the silence timer before handle checks it; an invalid one then
            // ends the session by throwing.
            lastHeard = System.currentTimeMillis()
            handle(frame, pingNonce)
        }
        // Sent several times because any single datagram may be lost; not reached when the loop
        // ends by an exception.
        repeat(BuildConfig.BYE_BURST_SIZE.toInt()) { sendSealed(FrameType.BYE, ByteArray(0)) }
        ConnectionState.appendLog("session ended, bye sent")
    }

    private fun handle(frame: ByteArray, pingNonce: Int) {
        try {
            val r = FrameReader(frame)
            val type = r.u8()
            // The header is plain: type u8 then connection id u64; another connection's frame, or
            // a type numbered below PING, is rejected before decryption.
            if (r.u64() != connectionId || type < FrameType.PING) {
                throw SessionError(error(R.string.err_unexpected_response_title, R.string.err_unexpected_response_detail))
            }
            // open uses the first HEADER_SIZE bytes as the header and decrypts the rest; null
            // means the frame did not open under the inner key.
            val plain = SessionCrypto.open(innerKey, frame, HEADER_SIZE) ?: throw SessionError(
                error(R.string.err_unexpected_response_title, R.string.err_unexpected_response_encrypted_detail)
            )
            when (type) {
                // A server BYE ends the session as an error through run's catch.
                FrameType.BYE -> throw SessionError(error(R.string.err_server_bye_title, R.string.err_server_bye_detail))
                FrameType.PONG -> {
                    val p = FrameReader(plain)
                    // A pong to an earlier ping is late; only the latest one counts.
                    if (p.u32() != pingNonce.toLong()) return
                    // PONG body: nonce u32, viewer count u32, then the access key bytes decoded as
                    // UTF-8.
                    val viewers = p.u32()
                    ConnectionState.setAccessKey(p.bytes().decodeToString())
                    ConnectionState.setSubCount(viewers)
                    // Marks that the server has answered; ShareTimeCollector starts the share
                    // timer only once this is set.
                    ConnectionState.setPongReceived(true)
                }
                else -> throw SessionError(error(R.string.err_unexpected_response_title, R.string.err_unexpected_response_detail))
            }
        } catch (e: BufferUnderflowException) {
            // A truncated header or PONG body lands here as the malformed error.
            throw SessionError(error(R.string.err_malformed_response_title, R.string.err_malformed_response_detail))
        }
    }

    /**
     * Position body: latitude and longitude as raw double bits (u64 each), then speed and
     * direction as float bits (u32 each), NaN meaning unknown. Meta sends the status enum's name.
     */
    private fun sendSealed(payload: SharePayload) = when (payload) {
        is SharePayload.Position -> sendSealed(
            FrameType.POSITION,
            StatefulEncoder()
                .u64(java.lang.Double.doubleToLongBits(payload.fix.lat))
                .u64(java.lang.Double.doubleToLongBits(payload.fix.lon))
                .u32(java.lang.Float.floatToIntBits(payload.fix.speedMps ?: Float.NaN).toLong())
                .u32(java.lang.Float.floatToIntBits(payload.dir ?: Float.NaN).toLong())
                .toByteArray(),
        )
        is SharePayload.Meta -> sendSealed(FrameType.META, StatefulEncoder().bytes(payload.status.name.encodeToByteArray()).toByteArray())
    }

    private fun sendSealed(type: Int, plain: ByteArray) {
        // The header is built fresh per frame and handed to seal, whose result is the whole
        // datagram.
        send(SessionCrypto.seal(innerKey, StatefulEncoder().u8(type).u64(connectionId).toByteArray(), plain))
    }

    private fun send(bytes: ByteArray) {
        // No address needed: the socket is connected to the server.
        socket.send(DatagramPacket(bytes, bytes.size))
    }

    /** The next datagram, or null when none came within POLL_MS. */
    private fun receive(): ByteArray? {
        // A fresh 1500-byte buffer per call; a longer datagram is cut to the buffer size.
        val packet = DatagramPacket(ByteArray(MAX_DATAGRAM), MAX_DATAGRAM)
        return try {
            socket.receive(packet)
            // Copies only the received length, so callers see the exact frame.
            packet.data.copyOf(packet.length)
        } catch (e: SocketTimeoutException) {
            null
        }
    }

    /**
     * Detail strings take the endpoint as their first format argument, then any args.
     */
    private fun error(title: Int, detail: Int, vararg args: Any, actions: List<UiErrorAction> = emptyList()) =
        UiError(service.getString(title), service.getString(detail, endpoint, *args), actions)

    private fun fail(error: UiError) {
        ConnectionState.appendLog("connection failed: ${error.title}")
        ConnectionState.setLastError(error)
    }

    private companion object {
        const val POLL_MS = 200
        const val MAX_DATAGRAM = 1500
        /** Type (u8) and connection id (u64) in front of every sealed frame. */
        const val HEADER_SIZE = 9
    }
}
