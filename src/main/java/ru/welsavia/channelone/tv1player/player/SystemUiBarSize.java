package ru.welsavia.channelone.tv1player.player;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

/**
 * Size of the system navigation bar: the part of the real display the app window can't use.
 */
public class SystemUiBarSize {
    private final Activity activity;

    public SystemUiBarSize(Activity activity) {
        this.activity = activity;
    }

    /**
     * In pixels; the bar's width when it stands at the side (landscape), 0 when there is none.
     */
    public int getNavigationBarHeight() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        Point appSize = new Point();
        display.getRealSize(realSize);
        display.getSize(appSize);
        // For example, portrait real 1080x2340 against app 1080x2214 gives 126, and landscape
        // 2340x1080 against 2214x1080 also gives 126.
        return Math.max(realSize.y - appSize.y, realSize.x - appSize.x);
    }
}
