/*
 * Static helpers that each wrap one Android framework or material-components call, a nullable
 * cast, or a PriorityQueue construction behind overloaded names. They share no state and need no
 * call order, and three of them have empty bodies.
 */
package com.google.firebase

import android.media.AudioRouting
import android.media.MediaCodecInfo
import android.view.ViewStructure
import android.view.autofill.AutofillId
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textfield.TextInputLayout
import java.util.Comparator
import java.util.PriorityQueue

// Outlined calls to framework APIs that only exist on newer API levels.
object `Timestamp$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(listener: Any?): AudioRouting.OnRoutingChangedListener? {
        // The cast lets null through as null; a non-null object of another type throws
        // ClassCastException.
        return listener as AudioRouting.OnRoutingChangedListener?
    }

    @JvmStatic
    fun m(width: Int, height: Int, frameRate: Int): MediaCodecInfo.VideoCapabilities.PerformancePoint {
        // This constructor needs API 29.
        return MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate)
    }

    @JvmStatic
    fun m(layout: TextInputLayout): AutofillId? {
        return layout.getAutofillId()
    }

    @JvmStatic
    fun <T> m(comparator: Comparator<in T>?): PriorityQueue<T> {
        // A null comparator makes the queue order elements by their natural ordering.
        return PriorityQueue(comparator)
    }

    /**
     * Empty body, so calls have no effect.
     */
    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun m(layout: AppBarLayout, isClusterRoot: Boolean) {
        // With true, the app bar becomes a keyboard navigation cluster.
        layout.setKeyboardNavigationCluster(isClusterRoot)
    }

    @JvmStatic
    fun m(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        layout.onProvideAutofillStructure(structure, flags)
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun `m$1`(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        // Unlike the overload above, this fills in virtual child nodes instead of the view's own
        // node.
        layout.onProvideAutofillVirtualStructure(structure, flags)
    }

    @JvmStatic
    fun `m$2`() {
    }
}
