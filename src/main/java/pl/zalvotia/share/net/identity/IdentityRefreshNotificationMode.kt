package pl.zalvotia.share.net.identity

import android.content.Context
import pl.zalvotia.share.R

/** How the user learns that the server's identity key was fetched again. */
enum class IdentityRefreshNotificationMode(private val label: Int) {
    MUTE(R.string.identity_refresh_mode_mute),
    TOAST(R.string.identity_refresh_mode_toast),
    POPUP(R.string.identity_refresh_mode_popup);

    fun displayName(context: Context): String = context.getString(label)
}
