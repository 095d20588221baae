/*
 * Wraps ExoPlayer's playWhenReady flag as play and pause. isPlaying also requires STATE_READY, so
 * buffering counts as not playing.
 */
package ru.valvoro.extensions

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

fun SimpleExoPlayer.play() { playWhenReady = true }

fun SimpleExoPlayer.pause() { playWhenReady = false }

fun SimpleExoPlayer.isPlaying() = playWhenReady && (playbackState == Player.STATE_READY)
