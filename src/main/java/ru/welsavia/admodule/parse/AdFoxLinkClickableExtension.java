package ru.welsavia.admodule.parse;

/**
 * Raw "isClickable" text; the convert strategy treats only the exact string "1" as true.
 */
final class AdFoxLinkClickableExtension implements Vast.Ad.Extension {
    final String isClickable;

    AdFoxLinkClickableExtension(String isClickable) {
        this.isClickable = isClickable;
    }

    @Override
    public String toString() {
        return "AdFoxLinkClickableExtension {" + '\n'
                + "isClickable='" + isClickable + '\'' + '\n'
                + '}';
    }
}
