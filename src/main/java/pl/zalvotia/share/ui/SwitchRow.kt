package pl.zalvotia.share.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import pl.zalvotia.share.R

/** A setting with a title, a description and a switch; the whole row toggles it. */
@Composable
internal fun SwitchRow(title: String, desc: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = HoloColors.onSurface)
            Text(desc, color = HoloColors.onSurfaceMuted, fontSize = 12.sp)
        }
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** A row that opens something: a title, and a description or the current value. */
@Composable
internal fun NavRow(title: String, desc: String, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Text(title, color = HoloColors.onSurface)
        Text(desc, color = HoloColors.onSurfaceMuted, fontSize = 12.sp)
    }
}

/** A screen's title with the way back. */
@Composable
internal fun ScreenTitle(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onBack) { Text(stringResource(R.string.common_back)) }
        Text(title, fontSize = 22.sp, color = HoloColors.onSurface)
    }
}
