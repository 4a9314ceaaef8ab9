/*
 * Plays asset sound files through one reused MediaPlayer and triggers a short vibration. Both play
 * methods reset that same player before loading, so starting one sound replaces whatever was
 * playing, and stopP2PRingOrRingback stops it. The companion's lateinit instance must be assigned
 * before it is read, or the read throws.
 */
package com.allebex.ulss.core

import android.content.Context
import android.media.MediaPlayer
import android.os.Vibrator
import com.allebex.ulss.api.YLYService
import java.io.IOException

// 声音播放
class SoundPlay {

    private var player: MediaPlayer = MediaPlayer()

    @Throws(IOException::class)
    fun playP2PRingback(soundName: String, ext: String) {
        // openFd throws if the asset cannot be opened as a file descriptor, for example when it is
        // stored compressed, and that IOException reaches the caller.
        val afd = YLYService.applicationContext.assets.openFd(soundName + "." + ext)
        // An empty asset is skipped, but its descriptor is still closed.
        if (afd.length.toInt() == 0) {
            afd.close()
            return
        }
        // Any failure while loading or starting is swallowed here, unlike playP2PRing, which
        // rethrows it.
        try {
            player.reset()
            // Offset and length are passed because the descriptor points into the whole package
            // file, not only this asset.
            player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            player.prepare()
            player.start()
        } catch (ex: Exception) {
        } finally {
            afd.close()
        }

    }

    @Throws(IOException::class)
    fun playP2PRing(soundName: String, ext: String) {
        val afd = YLYService.applicationContext.assets.openFd(soundName + "." + ext)
        if (afd.length.toInt() == 0) {
            afd.close()
            return
        }
        try {
            player.reset()
            player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            player.prepare()
            player.start()
        } catch (ex: Exception) {
            // Wraps the cause so callers only see IOException.
            throw IOException(ex)
        } finally {
            afd.close()
        }

    }

    fun stopP2PRingOrRingback() {
        try {
            // isPlaying and stop can throw IllegalStateException when the player is in an
            // unsuitable state; the catch ignores it.
            if (player.isPlaying)
                player.stop()
        } catch (ex: Exception) {
        }

    }

    fun playSoundVibrate() {
        val v = YLYService.context
                .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (v.hasVibrator()) {
            // Vibrates for 1000 ms.
            v.vibrate(1000)
        }
    }

    companion object {

        lateinit var instance: SoundPlay
    }

}
