/*
 * Holds only the Repeatable annotation and can't be instantiated.
 */
package ru.welsavia.channelone.tv1player.player;

import androidx.annotation.IntDef;

import com.google.android.exoplayer2.Player;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Repeat modes a source can be played with.
 */
public final class VideoPlayerSource {
    private VideoPlayerSource() {
    }

    /**
     * Lint limits ints annotated Repeatable to ExoPlayer's three repeat modes. SOURCE retention
     * keeps nothing at runtime.
     */
    @IntDef({Player.REPEAT_MODE_OFF, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_ALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Repeatable {
    }
}
