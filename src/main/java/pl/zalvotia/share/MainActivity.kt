/*
 * Hosts the whole UI in one activity whose content is a small screen switch kept in saved state.
 * Before any resources load, attachBaseContext swaps in a context carrying the user's stored
 * language, so strings on every screen follow that choice. onCreate then points the debug log at
 * its file, runs ConnectionState's log bootstrap, and draws the current screen inside a dark
 * Material theme built from HoloColors. Navigation is only string changes: main opens settings,
 * settings opens identity or returns to main, and identity returns to settings.
 */
package pl.zalvotia.share

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import java.util.Locale
import pl.zalvotia.share.log.DebugLog
import pl.zalvotia.share.net.ConnectionState
import pl.zalvotia.share.settings.LanguagePref
import pl.zalvotia.share.ui.HoloColors
import pl.zalvotia.share.ui.IdentityScreen
import pl.zalvotia.share.ui.MainScreen
import pl.zalvotia.share.ui.SettingsScreen

/** The app's one activity: the main screen, and from it the settings and identity screens. */
class MainActivity : ComponentActivity() {
    override fun attachBaseContext(newBase: Context) {
        // The chosen language, if any, replaces the system's on this activity's resources.
        val tag = LanguagePref.read(newBase).tag
        // The copy keeps the rest of the system configuration; only the locale changes, and only
        // when a tag is stored.
        val config = Configuration(newBase.resources.configuration)
        if (tag != null) config.setLocale(Locale.forLanguageTag(tag))
        // With no stored tag the base context passes through untouched, so the app follows the
        // system language.
        super.attachBaseContext(if (tag == null) newBase else newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Comes first because DebugLog drops appends and reads as empty until its file is set.
        DebugLog.init(this)
        ConnectionState.bootstrapLogsFromDisk()
        val activity = this
        setContent {
            // rememberSaveable keeps the current screen across rotation and activity recreation;
            // the value is one of the three companion constants.
            var screen by rememberSaveable { mutableStateOf(SCREEN_MAIN) }
            // Back is taken over only off the main screen; on main it goes to the system. From
            // identity it leads to settings, from settings to main.
            BackHandler(enabled = screen != SCREEN_MAIN) {
                screen = if (screen == SCREEN_IDENTITY) SCREEN_SETTINGS else SCREEN_MAIN
            }
            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = HoloColors.accent,
                    background = HoloColors.background,
                    surface = HoloColors.background,
                    onSurface = HoloColors.onSurface,
                ),
            ) {
                Surface(Modifier.fillMaxSize(), color = HoloColors.background) {
                    // Any value other than the two named ones shows the main screen.
                    when (screen) {
                        // The first callback opens identity, the second returns to main.
                        SCREEN_SETTINGS -> SettingsScreen(activity, { screen = SCREEN_IDENTITY }, { screen = SCREEN_MAIN })
                        SCREEN_IDENTITY -> IdentityScreen { screen = SCREEN_SETTINGS }
                        else -> MainScreen { screen = SCREEN_SETTINGS }
                    }
                }
            }
        }
    }

    private companion object {
        const val SCREEN_MAIN = "main"
        const val SCREEN_SETTINGS = "settings"
        const val SCREEN_IDENTITY = "identity"
    }
}
