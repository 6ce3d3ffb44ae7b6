package tv.vhx

import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import tv.vhx.tv.home.library.TvLibraryFragment
import tv.vhx.tv.home.search.TvSearchFragment
import tv.vhx.tv.home.settings.TVDiagnosticsFragment
import tv.vhx.ui.access.GateFragment
import tv.vhx.util.Device

class HomeActivity : AppCompatActivity(R.layout.home_activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val menu = findViewById<ViewGroup>(R.id.tv_menu)
        menu.isVisible = Device.isTv
        mapOf(
            R.string.tv_menu_library to ::TvLibraryFragment,
            R.string.tv_menu_search to ::TvSearchFragment,
            R.string.tv_menu_diagnostics to ::TVDiagnosticsFragment,
            R.string.tv_menu_account to ::GateFragment
        ).forEach { (label, fragment) ->
            menu.addView(Button(this).apply {
                setText(label)
                setOnClickListener { show(fragment()) }
            })
        }
        if (savedInstanceState == null && Device.isMobile) {
            show(GateFragment())
        }
    }

    private fun show(fragment: Fragment) {
        // The shown fragment is the primary navigation one, so Back first pops its own steps.
        supportFragmentManager.beginTransaction()
            .replace(R.id.home_container, fragment)
            .setPrimaryNavigationFragment(fragment)
            .commit()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val diagnostics = supportFragmentManager.findFragmentById(R.id.home_container) as? TVDiagnosticsFragment
        return diagnostics?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
    }
}
