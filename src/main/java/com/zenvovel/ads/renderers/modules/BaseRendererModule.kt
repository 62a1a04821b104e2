/*
 * Base for modules that put one ad response's creative into a container view and report what
 * happens to it. render builds the subclass's view, adds it so it fills the container, and calls
 * load. Subclasses then call the protected onRendered, onClicked, onCompleted and onFailed hooks,
 * which log events through EventLogger where needed and forward them to the Listener. destroy
 * removes the view and lets the subclass release it.
 */
package com.zenvovel.ads.renderers.modules

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.DeepLinkResolver
import com.zenvovel.ads.EventLogger
import com.zenvovel.ads.extensions.toUri

/**
 * Shows a response's creative in a view of kind [T] inside [container] (a ViewGroup), counts its
 * impression, view and clicks, and tells the [listener].
 */
internal abstract class BaseRendererModule<T : View>(
    protected val container: View,
    protected val response: AdResponse,
    private val listener: Listener
) {

    interface Listener {
        fun onRendered()
        fun onClicked()
        fun onCompleted()
        fun onFailed(message: String)
    }

    protected val context: Context
        get() = container.context

    /**
     * Null before render and after destroy, so a second destroy does nothing.
     */
    private var view: T? = null

    /**
     * Guards onRendered so impression and view are logged at most once per module, even if a
     * subclass reports rendering twice.
     */
    private var rendered = false

    protected abstract fun createView(): T

    protected abstract fun load(view: T)

    protected open fun release(view: T) {}

    /** Adds the creative's view to the container and starts loading it. */
    fun render() {
        val view = createView()
        (container as ViewGroup).addView(
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        this.view = view
        load(view)
    }

    fun destroy() {
        view?.let {
            (container as ViewGroup).removeView(it)
            release(it)
        }
        view = null
    }

    /** The first time the creative is on screen, its impression and view are counted. */
    protected fun onRendered() {
        if (rendered) return
        rendered = true
        EventLogger.logImpression(context.applicationContext, response, null)
        EventLogger.logView(context.applicationContext, response, null)
        listener.onRendered()
    }

    protected fun onClicked() {
        EventLogger.logClick(context.applicationContext, response, null)
        listener.onClicked()
    }

    protected fun onCompleted() {
        listener.onCompleted()
    }

    protected fun onFailed(message: String) {
        listener.onFailed(message)
    }

    /** Opens the response's click-through page; a tap counts as a click when something opened it. */
    protected fun openClickThrough(): Boolean {
        // A missing or unparsable click-through URL returns false. A URL that DeepLinkResolver
        // cannot handle still returns true but logs no click.
        val uri = response.clickThroughUrl?.toUri() ?: return false
        if (DeepLinkResolver.canHandle(context, uri)) onClicked()
        return true
    }

}
