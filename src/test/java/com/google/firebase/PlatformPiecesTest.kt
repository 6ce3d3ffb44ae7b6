/*
 * Robolectric tests run against real objects. They cover an item header rendered through three
 * states in turn; m calls on a view node, a snackbar, a text input, a navigation item, a search
 * bar and a picture-in-picture activity; and RxJava stage observers together with NIO file
 * exceptions. The first two tests launch the app as a phone through AppTest, so an activity can
 * host the views.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package com.google.firebase

import android.app.PictureInPictureParams
import android.view.View
import android.view.ViewGroup
import android.view.contentcapture.ViewNode
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.vimeo.player.core.VimeoPictureInPictureActivity
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.internal.jdk8.*
import io.sentry.`SentryInstantDate$$ExternalSyntheticApiModelOutline0` as Outline
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import tv.vhx.AppTest
import tv.vhx.R
import tv.vhx.ui.item.header.ItemHeaderView

class PlatformPiecesTest : AppTest() {

    @Test
    fun itemHeaderRendersThreeStatesInARow() {
        launch(tv = false)
        val view = ItemHeaderView(activity)
        // Reads every TextView directly inside content_container, in order, so the tag separators
        // are part of the texts.
        val tags = { view.findViewById<ViewGroup>(R.id.content_container).children.filterIsInstance<TextView>().map { it.text.toString() }.toList() }
        // True only for VISIBLE; GONE and INVISIBLE both read false.
        val shown = { ids: List<Int> -> ids.map { view.findViewById<View>(it).visibility == View.VISIBLE } }
        // Same order as the boolean lists below: parent title, options button, 4K badge, HDR
        // badge.
        val parts = listOf(R.id.item_parent_title, R.id.item_options_button, R.id.icon4kBadge, R.id.iconHDRBadge)
        val actions = mutableListOf<String>()
        // A blank parent title; the tags are expected with ", " after all but the last.
        view.render(ItemHeaderView.State(" ", "Pilot", listOf("Drama", "2020", "PG"), has4kBadge = true) { actions += "first" })
        assertEquals(listOf("Drama, ", "2020, ", "PG"), tags())
        assertEquals(listOf(false, true, true, false), shown(parts))
        // No tags are given here, and the earlier tags are expected to stay.
        view.render(ItemHeaderView.State("Season 1", "Finale", showOptionsButton = false, hasHDRBadge = true) { actions += "second" })
        assertEquals(listOf("Drama, ", "2020, ", "PG"), tags())
        assertEquals(listOf(true, false, false, true), shown(parts))
        // performClick runs the listener even on the hidden button. Only "second" is expected, so
        // each render replaces the earlier action.
        view.findViewById<ImageView>(R.id.item_options_button).performClick()
        assertEquals(listOf("second"), actions)
        // A new tag list replaces the old one, and a lone tag gets no separator.
        view.render(ItemHeaderView.State(" ", "Pilot", listOf("Comedy")) {})
        assertEquals(listOf("Comedy"), tags())
    }

    @Test
    fun platformHelpersActOnRealViews() {
        launch(tv = false)
        assertEquals(10, m("node").apply { setPosition(0, 0, 10, 20) }.width)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Snackbar.make without show leaves the view detached; the same check runs again once the
        // view is added to the content view.
        val snackbar = Snackbar.make(content, "x", Snackbar.LENGTH_SHORT).view as BaseTransientBottomBar.SnackbarBaseLayout
        assertNull(m(snackbar))
        content.addView(snackbar)
        assertNotNull(m(snackbar))

        val input = TextInputLayout(activity).also { content.addView(it) }
        assertEquals(input.autofillId, m(input))
        val structure = ViewNode.ViewStructureImpl(input)
        m(input, structure, 0)
        `m$1`(input, structure, 0)
        assertEquals(input.autofillId, structure.node.autofillId)

        assertFalse(BottomNavigationItemView(activity).also { m(it, false) }.defaultFocusHighlightEnabled)
        val bar = SearchBar(activity)
        val callback = Runnable {}
        m(bar, 1f, 2f, 3f, 4f)
        m(bar, callback)
        assertEquals(listOf(1f, 2f, 3f, 4f), bar.run { listOf(handwritingBoundsOffsetLeft, handwritingBoundsOffsetTop, handwritingBoundsOffsetRight, handwritingBoundsOffsetBottom) })
        assertSame(callback, bar.handwritingDelegatorCallback)
        // setupActivity creates, starts and resumes the activity before the call.
        assertTrue(m(Robolectric.setupActivity(VimeoPictureInPictureActivity::class.java), PictureInPictureParams.Builder().build()))
    }

    @Test
    fun rxStagesAndNioExceptions() {
        // Requires done to be false before complete runs and true after it.
        fun stage(done: () -> Boolean, complete: () -> Unit) {
            assertFalse(done())
            complete()
            assertTrue(done())
        }
        // just(1) emits its item and completes during subscribe, so each stage finishes inside
        // complete.
        val observable = Observable.just(1)
        val flowable = Flowable.just(1)
        // Each stage is built without a default item.
        ObservableFirstStageObserver(false, 0).let { stage({ Outline.m(it) }) { observable.subscribe(it) } }
        ObservableLastStageObserver(false, 0).let { stage({ Outline.m(it) }) { observable.subscribe(it) } }
        ObservableSingleStageObserver(false, 0).let { stage({ Outline.m(it) }) { observable.subscribe(it) } }
        FlowableFirstStageSubscriber(false, 0).let { stage({ Outline.m(it) }) { flowable.subscribe(it) } }
        FlowableLastStageSubscriber(false, 0).let { stage({ Outline.m(it) }) { flowable.subscribe(it) } }
        FlowableSingleStageSubscriber(false, 0).let { stage({ Outline.m(it) }) { flowable.subscribe(it) } }

        for (e in listOf(Outline.newNoSuchFileException("a", "b", "c"), Outline.m("a", "b", "c"))) {
            assertEquals(listOf("a", "b", "c"), listOf(e.file, e.otherFile, e.reason))
        }
        // Given only a file, otherFile and reason are expected to be null.
        assertEquals(listOf("a", null, null), Outline.m("a").run { listOf(file, otherFile, reason) })
        assertEquals("a", Outline.newFileSystemLoopException("a").file)
    }
}
