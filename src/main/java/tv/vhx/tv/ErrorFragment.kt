package tv.vhx.tv

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import tv.vhx.R

/**
 * The TV error screen: a message and a Retry button, which stays disabled until stopLoading.
 */
class ErrorFragment : Fragment(R.layout.tv_error_fragment) {

    var onRetry: () -> Unit = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.error_retry_button).apply {
            setOnClickListener {
                isEnabled = false
                onRetry()
            }
            requestFocus()
        }
    }

    fun stopLoading() {
        view?.findViewById<View>(R.id.error_retry_button)?.isEnabled = true
    }
}
