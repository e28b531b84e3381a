package pl.zalvotia.share.ui

import android.content.Context
import pl.zalvotia.share.net.ConnectionService

/** Starts GPS and the server session in ConnectionService, as a foreground service. */
fun startConnect(context: Context) {
    ConnectionService.send(context, ConnectionService.ACTION_CONNECT)
}
