/*
 * Plays a video creative in a VideoView. load sets the URI, and the view's prepared, completion
 * and error listeners start playback and drive the base class's rendered, completed and failed
 * hooks.
 */
package com.zenvovel.ads.renderers.modules

import android.net.Uri
import android.view.View
import android.widget.VideoView
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.setOnSingleTapListener

/** Plays a video creative once; a tap opens its click-through page. */
internal class VideoRendererModule(
    container: View,
    response: AdResponse,
    listener: Listener
) : BaseRendererModule<VideoView>(container, response, listener) {

    companion object {
        @JvmStatic
        fun canRender(response: AdResponse) = response.videoUrl != null
    }

    override fun createView() = VideoView(context).apply {
        setOnPreparedListener {
            // Playback starts only once the video is prepared, and that moment counts as rendered.
            start()
            onRendered()
        }
        setOnCompletionListener { onCompleted() }
        setOnErrorListener { _, _, _ ->
            onFailed("The video could not be played")
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // does not call the completion listener.
            true
        }
        setOnSingleTapListener { openClickThrough() }
    }

    override fun load(view: VideoView) {
        view.setVideoURI(Uri.parse(response.videoUrl))
    }

    override fun release(view: VideoView) {
        view.stopPlayback()
    }

}
