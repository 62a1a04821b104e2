package com.zenvovel.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import com.zenvovel.ads.renderers.modules.BaseRendererModule
import java.util.concurrent.TimeUnit

/**
 * Shows a full-screen ad with a close button. It tells the ad that started it what happens
 * (render, click, complete, dismiss, error) through the app's own broadcasts.
 */
class AdActivity : Activity() {

    companion object {
        internal const val EVENT_CLICK = "click"
        internal const val EVENT_COMPLETE = "complete"
        internal const val EVENT_DISMISS = "dismiss"
        internal const val EVENT_ERROR = "error"
        internal const val EVENT_RENDER = "render"
        internal const val EXTRA_MESSAGE = "message"

        private const val EXTRA_RESPONSE = "com.zenvovel.ads.RESPONSE"

        /** The longest a shown ad is listened to. */
        private val EVENT_TIMEOUT = TimeUnit.HOURS.toMillis(1)

        /**
         * Starts the activity for [response] and hands its events to [callback] until it is
         * dismissed or fails. False when the activity could not be started.
         */
        internal fun start(
            context: Context,
            response: AdResponse,
            callback: (event: String, extras: Bundle?) -> Unit
        ): Boolean {
            lateinit var receiver: AdEventReceiver
            receiver = AdEventReceiver(EVENT_TIMEOUT) { event, extras ->
                if (event == EVENT_DISMISS || event == EVENT_ERROR) receiver.unregister()
                callback(event, extras)
            }
            receiver.register(context)

            val intent = Intent(context, AdActivity::class.java)
                .putExtra(EXTRA_RESPONSE, JsonUtils.toJson(response))
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val started = intent.tryStartActivity(context)
            if (!started) receiver.unregister()
            return started
        }
    }

    private var response: AdResponse? = null

    private var renderer: BaseRendererModule<*>? = null

    private val rendererListener = object : BaseRendererModule.Listener {
        override fun onRendered() = send(EVENT_RENDER)
        override fun onClicked() = send(EVENT_CLICK)
        override fun onCompleted() = send(EVENT_COMPLETE)
        override fun onFailed(message: String) = fail(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        val close = ImageButton(this).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundColor(Color.TRANSPARENT)
            contentDescription = "Close ad"
            setOnClickListener { dismiss() }
        }
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(close, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.END
            ))
        })

        val ad = intent.getStringExtra(EXTRA_RESPONSE)?.let {
            runCatching { JsonUtils.fromJson<AdResponse>(it, AdResponse::class.java) }.getOrNull()
        }
        response = ad
        val renderer = ad?.let { RenderModuleFactory.createRenderModule(container, it, rendererListener) }
        this.renderer = renderer
        if (renderer == null) fail("Nothing can show this ad") else renderer.render()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        dismiss()
    }

    override fun onDestroy() {
        renderer?.destroy()
        super.onDestroy()
    }

    private fun dismiss() {
        response?.let { EventLogger.logClose(applicationContext, it, null) }
        send(EVENT_DISMISS)
        finish()
    }

    private fun fail(message: String) {
        send(EVENT_ERROR, message)
        finish()
    }

    private fun send(event: String, message: String? = null) {
        sendBroadcast(Intent(event).setPackage(packageName).putExtra(EXTRA_MESSAGE, message))
    }

}
