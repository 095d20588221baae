/*
 * Turns one VAST Extension XML element into a typed extension object, chosen by its "type"
 * attribute. read builds the matching extension from the element's text. Two types differ:
 * "CustomTracking" has its Tracking children collected by extractTrackings, and "closeAct" has its
 * text mapped to an AdCloseEnum by getEnumValue. A missing attribute or an unlisted type yields
 * null, so callers must handle an absent extension.
 */
package ru.welsavia.admodule.parse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.stream.InputNode;

import ru.welsavia.admodule.AdCloseEnum;

public class AdFoxExtensionConverter extends Vast.ExtensionConverter {

    public static final String EXTENSION_TYPE_AD_CLOSE_ACTION = "closeAct";
    public static final String EXTENSION_TYPE_LINK_TEXT = "linkTxt";
    public static final String EXTENSION_TYPE_LINK_CLICKABLE = "isClickable";
    public static final String EXTENSION_TYPE_SKIP_ADD_TRACKING = "skipAd";
    public static final String EXTENSION_TYPE_CLICK_ADD_TRACKING = "addClick";
    public static final String EXTENSION_TYPE_CUSTOM_TRACKING = "CustomTracking";
    public static final String EXTENSION_TYPE_ATTRIBUTE = "type";
    public static final String EXTENSION_TYPE_START_TIME = "startTime";
    public static final String EXTENSION_TYPE_SKIP_TIME = "skipTime";
    /**
     * This key builds AdFoxCloseTimeExtension and is separate from the "skipTime" key used for the
     * skip time.
     */
    public static final String EXTENSION_TYPE_CLOSE_TIME = "skipTime2";
    public static final String EXTENSION_TYPE_CONTROLS_ENABLING = "controls";
    public static final String TRACKING_NODE_NAME = "Tracking";
    public static final String TRACKING_EVENT_ATTRIBUTE = "event";


    @Override
    public Vast.Ad.Extension read(InputNode node) throws Exception {
        InputNode typeAttribute = node.getAttribute(EXTENSION_TYPE_ATTRIBUTE);
        if (typeAttribute != null) {
            String type = typeAttribute.getValue();
            // Matching is exact and case-sensitive, so "CloseAct" falls to the default branch and
            // returns null.
            switch (type) {
                case EXTENSION_TYPE_AD_CLOSE_ACTION:
                    return new AdFoxCloseActExtension(getEnumValue(node));

                case EXTENSION_TYPE_LINK_TEXT:
                    return new AdFoxLinkTextExtension(node.getValue());

                case EXTENSION_TYPE_LINK_CLICKABLE:
                    return new AdFoxLinkClickableExtension(node.getValue());

                case EXTENSION_TYPE_SKIP_ADD_TRACKING:
                    return new AdFoxSkipAdEventExtension(node.getValue());

                case EXTENSION_TYPE_CLICK_ADD_TRACKING:
                    return new AdFoxAdClickEventExtension(node.getValue());

                case EXTENSION_TYPE_CUSTOM_TRACKING: {
                    List<Vast.Ad.Tracking> customTrackings = extractTrackings(node);
                    return new AdFoxCustomTrackingExtension(customTrackings);
                }

                case EXTENSION_TYPE_START_TIME:
                    return new AdFoxStartTimeExtension(node.getValue());

                case EXTENSION_TYPE_SKIP_TIME:
                    return new AdFoxSkipTimeExtension(node.getValue());

                case EXTENSION_TYPE_CLOSE_TIME:
                    return new AdFoxCloseTimeExtension(node.getValue());

                case EXTENSION_TYPE_CONTROLS_ENABLING:
                    return new AdFoxControlsVisibilityExtension(node.getValue());

                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Compares case-insensitively against the toString forms of NO and YES; any other text,
     * including empty, keeps the PAUSE default. For example, "no" gives NO and "maybe" gives
     * PAUSE.
     */
    private AdCloseEnum getEnumValue(InputNode node) throws Exception {
        AdCloseEnum result = AdCloseEnum.PAUSE;
        String value = node.getValue();

        if (AdCloseEnum.NO.toString().equalsIgnoreCase(value)) {
            result = AdCloseEnum.NO;
        } else if (AdCloseEnum.YES.toString().equalsIgnoreCase(value)) {
            result = AdCloseEnum.YES;
        }

        return result;
    }

    /**
     * Walks the element's children in order until getNext returns null; children not named
     * Tracking are read past and dropped. Each Tracking child becomes a pair of its event
     * attribute and its text content.
     */
    private static List<Vast.Ad.Tracking> extractTrackings(InputNode node) throws Exception {
        List<Vast.Ad.Tracking> trackings = new ArrayList<>();

        InputNode child = node.getNext();
        while (child != null) {
            if (child.getName().equals(TRACKING_NODE_NAME)) {
                trackings.add(new Vast.Ad.Tracking(
                        child.getAttribute(TRACKING_EVENT_ATTRIBUTE).getValue(), child.getValue()
                ));
            }
            // getNext is called on the parent, not on the child, so each call fetches the next
            // sibling element.
            child = node.getNext();
        }

        return trackings;
    }
}
