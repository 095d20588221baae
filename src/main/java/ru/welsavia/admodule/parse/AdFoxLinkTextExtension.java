package ru.welsavia.admodule.parse;

/**
 * Link text from a "linkTxt" extension, passed through to VideoAdInfo unchanged.
 */
final class AdFoxLinkTextExtension implements Vast.Ad.Extension {
    final String linkTxt;

    AdFoxLinkTextExtension(String linkTxt) {
        this.linkTxt = linkTxt;
    }

    @Override
    public String toString() {
        return "AdFoxLinkTextExtension {" + '\n'
                + "linkTxt='" + linkTxt + '\'' + '\n'
                + '}';
    }
}
