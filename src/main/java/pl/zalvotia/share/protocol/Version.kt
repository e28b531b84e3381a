package pl.zalvotia.share.protocol

/** Wire protocol version. */
const val PROTO_VERSION: Int = 2
