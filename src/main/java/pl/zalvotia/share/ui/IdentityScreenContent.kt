/*
 * Shows one selectable row per identity refresh notification mode. Tapping a row or its radio
 * button puts that mode into the caller-owned refreshMode state, saves the settings through
 * persist with the scope and snapshot, and closes the picker. This code passes verify and
 * autoRefresh only to persist and never changes them. Which radio is checked follows
 * refreshMode.value, so the check mark moves on recomposition.
 */
package pl.zalvotia.share.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import pl.zalvotia.share.net.identity.IdentityRefreshNotificationMode
import pl.zalvotia.share.settings.Settings

/**
 * Lista trybów powiadomień o odświeżeniu tożsamości. Wybór trybu (wiersz lub radio)
 * zapisuje ustawienia i zamyka wybór trybu.
 */
@Composable
internal fun IdentityScreenContent(
    scope: CoroutineScope,
    context: Context,
    current: Settings.Snapshot,
    refreshMode: MutableState<IdentityRefreshNotificationMode>,
    verify: MutableState<Boolean>,
    autoRefresh: MutableState<Boolean>,
    refreshModePickerOpen: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Rows appear in enum declaration order, and a new constant gets its own row
        // automatically.
        IdentityRefreshNotificationMode.values().forEach { mode ->
            val label = mode.displayName(context)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // refreshMode is updated before persist is called, so persist receives the
                        // new choice.
                        refreshMode.value = mode
                        persist(scope, context, current, verify, autoRefresh, refreshMode)
                        refreshModePickerOpen.value = false
                    }
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Repeats the row's click logic so tapping the radio itself acts the same, and any
                // change to one handler must be made in the other.
                RadioButton(
                    selected = mode == refreshMode.value,
                    onClick = {
                        refreshMode.value = mode
                        persist(scope, context, current, verify, autoRefresh, refreshMode)
                        refreshModePickerOpen.value = false
                    }
                )
                Text(label, modifier = Modifier.padding(start = 8.dp))
            }
        }
    }

}
