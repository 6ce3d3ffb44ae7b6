package tv.vhx.dialog

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * Tells the user how a restore went; OK runs onConfirm.
 */
fun Fragment.showRestoreMessage(title: String, message: String, onConfirm: () -> Unit) {
    AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
        .show()
}
