/*
 * Parses a "controls" extension into an int flag; the conversion strategy allows player controls
 * only when that flag equals VISIBLE.
 */
package ru.welsavia.admodule.parse;

final class AdFoxControlsVisibilityExtension implements Vast.Ad.Extension {
    public static final int VISIBLE = 1;
    public static final int INVISIBLE = 0;

    final int controlsVisibility;

    AdFoxControlsVisibilityExtension(String controlsVisibility) {
        int tmpControlsVisibility;
        // Null or unparsable text, such as "yes", falls back to VISIBLE, so controls stay allowed;
        // a parsed 0 or 2 disallows them.
        try {
            tmpControlsVisibility = Integer.valueOf(controlsVisibility);
        } catch (Exception e) {
            e.printStackTrace();
            tmpControlsVisibility = VISIBLE;
        }

        this.controlsVisibility = tmpControlsVisibility;
    }

    @Override
    public String toString() {
        return "AdFoxControlsVisibilityExtension {" + '\n'
                + "controlsVisibility='" + controlsVisibility + '\'' + '\n'
                + '}';
    }
}
