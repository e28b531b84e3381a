/*
 * Stand-in for the location server that the app shares its position with, which can't be had
 * here. It speaks the app's wire protocol (pl.zalvotia.share.protocol) on a UDP port and serves
 * HTTP on another, both on loopback:
 *  - UDP: the handshake signed with its own Ed25519 identity key, an access key per share, sealed
 *    positions and GPS status kept, pongs that count the viewers seen in the last 30 s, byes.
 *  - HTTP: `/api/identity` answers {"status":true,"result":"<identity key as hex>"}, and
 *    `/<access key>` the share's latest position as JSON, to a viewer.
 * Everything it answers comes from what it was sent. Start it alone with
 * `mvn -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.LocationServerStubKt
 * -Dexec.args="8050 8080"` (UDP port, HTTP port).
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketAddress
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Signature
import java.util.concurrent.ConcurrentHashMap
import pl.zalvotia.share.protocol.FrameReader
import pl.zalvotia.share.protocol.FrameType
import pl.zalvotia.share.protocol.HandshakeStatus
import pl.zalvotia.share.protocol.PROTO_VERSION
import pl.zalvotia.share.protocol.SessionCrypto
import pl.zalvotia.share.protocol.StatefulEncoder

class LocationServerStub(udpPort: Int = 0, httpPort: Int = 0) : AutoCloseable {
    private class Session(val innerKey: ByteArray, val accessKey: String)

    private class Share {
        @Volatile var position: String? = null
        @Volatile var status: String? = null
        /** Viewer address -> when it last fetched the share. */
        val viewers = ConcurrentHashMap<String, Long>()
    }

    private val random = SecureRandom()
    private val identity: KeyPair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
    /** The raw Ed25519 identity key that the handshake is signed with. */
    val identityKey: ByteArray = SessionCrypto.rawPublic(identity.public)
    private val sessions = ConcurrentHashMap<Long, Session>()
    private val shares = ConcurrentHashMap<String, Share>()
    private val udp = DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort))
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0)

    val udpPort: Int get() = udp.localPort
    val urlPrefix: String get() = "http://localhost:${http.address.port}/"

    init {
        http.createContext("/") { exchange -> exchange.use { serveHttp(it) } }
        http.start()
        Thread(::serveUdp, "stub-udp").apply { isDaemon = true }.start()
    }

    override fun close() {
        udp.close()
        http.stop(0)
    }

    private fun serveHttp(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        val share = shares[path]
        val body = when {
            path == "api/identity" -> """{"status":true,"result":"${identityKey.toHexString()}"}"""
            share != null -> {
                share.viewers[exchange.remoteAddress.address.hostAddress] = System.currentTimeMillis()
                """{"position":${share.position ?: "null"},"status":${share.status?.let { "\"$it\"" } ?: "null"}}"""
            }
            else -> null
        }
        val bytes = (body ?: """{"status":false}""").encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun serveUdp() {
        val buf = ByteArray(1500)
        while (!udp.isClosed) {
            val packet = DatagramPacket(buf, buf.size)
            try {
                udp.receive(packet)
            } catch (e: IOException) {
                break
            }
            val frame = packet.data.copyOf(packet.length)
            try {
                val r = FrameReader(frame)
                val type = r.u8()
                if (type == FrameType.HELLO) hello(r, packet.socketAddress) else sealed(type, r.u64(), frame, packet.socketAddress)
            } catch (e: Exception) {
                // A datagram that can't be read is dropped, as UDP would lose it.
            }
        }
    }

    private fun hello(r: FrameReader, from: SocketAddress) {
        val version = r.u16()
        val clientKey = r.bytes()
        val status = when {
            version < PROTO_VERSION -> HandshakeStatus.PROTO_TOO_LOW
            version > PROTO_VERSION -> HandshakeStatus.PROTO_TOO_HIGH
            else -> HandshakeStatus.OK
        }
        val keys = SessionCrypto.x25519KeyPair()
        val own = SessionCrypto.rawPublic(keys.public)
        val signature = Signature.getInstance("Ed25519").run {
            initSign(identity.private)
            update(clientKey + own)
            sign()
        }
        val id = random.nextLong()
        if (status == HandshakeStatus.OK) {
            val accessKey = ByteArray(8).also { random.nextBytes(it) }.toHexString()
            shares[accessKey] = Share()
            sessions[id] = Session(SessionCrypto.innerKey(keys.private, clientKey), accessKey)
        }
        send(StatefulEncoder().u8(FrameType.HANDSHAKE).u8(status).u64(id).bytes(own).bytes(signature).toByteArray(), from)
    }

    private fun sealed(type: Int, id: Long, frame: ByteArray, from: SocketAddress) {
        val session = sessions[id] ?: return
        val plain = SessionCrypto.open(session.innerKey, frame, 9) ?: return
        val share = shares.getValue(session.accessKey)
        val p = FrameReader(plain)
        when (type) {
            FrameType.PING -> {
                val nonce = p.u32()
                val now = System.currentTimeMillis()
                val viewers = share.viewers.values.count { now - it < VIEWER_WINDOW_MS }
                val pong = StatefulEncoder().u32(nonce).u32(viewers.toLong()).bytes(session.accessKey.encodeToByteArray())
                val header = StatefulEncoder().u8(FrameType.PONG).u64(id).toByteArray()
                send(SessionCrypto.seal(session.innerKey, header, pong.toByteArray()), from)
            }
            FrameType.POSITION -> {
                val lat = Double.fromBits(p.u64())
                val lon = Double.fromBits(p.u64())
                val speed = Float.fromBits(p.u32().toInt())
                val dir = Float.fromBits(p.u32().toInt())
                share.position = """{"lat":$lat,"lon":$lon,"speed":${json(speed)},"dir":${json(dir)}}"""
            }
            FrameType.META -> share.status = p.bytes().decodeToString()
            FrameType.BYE -> sessions.remove(id)
        }
    }

    private fun json(v: Float) = if (v.isNaN()) "null" else v.toString()

    private fun send(bytes: ByteArray, to: SocketAddress) {
        udp.send(DatagramPacket(bytes, bytes.size, to))
    }

    private companion object {
        const val VIEWER_WINDOW_MS = 30_000L
    }
}

/** Runs the stand-in on the UDP and HTTP ports given (8050 and 8080 when none are). */
fun main(args: Array<String>) {
    val stub = LocationServerStub(args.getOrNull(0)?.toInt() ?: 8050, args.getOrNull(1)?.toInt() ?: 8080)
    println("location server stand-in: UDP localhost:${stub.udpPort}, HTTP ${stub.urlPrefix}, identity ${stub.identityKey.toHexString()}")
    Thread.currentThread().join()
}
