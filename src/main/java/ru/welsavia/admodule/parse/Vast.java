/*
 * Maps VAST ad XML onto a tree of Simple XML annotated classes: a root with a version and a list
 * of ads, where each ad holds an InLine or a Wrapper body with an ad system, impressions,
 * creatives, tracking and click URLs, media files and extensions. newSerializer builds the
 * Persister used to read this tree. Its registry sends every Extension element to one converter.
 * By default that converter skips the node, so vendor extensions are passed over unless a subclass
 * that parses them is supplied. The toString methods produce nested, multi-line dumps for logging.
 */
package ru.welsavia.admodule.parse;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * The element name comes from the VAST constant, and strict = false lets unknown child elements
 * and attributes be ignored instead of failing the read.
 */
@Root(strict = false, name = Vast.VAST)
public final class Vast {

  static final String VAST = "VAST";
  private static final String TAG = Vast.class.getSimpleName();

  /**
   * Left null when the attribute is absent.
   */
  @Attribute(required = false) private String version;

  /**
   * Ad elements sit directly under VAST with no wrapping list element. The field stays null when
   * the document has none, which VastAdConverter checks for.
   */
  @ElementList(inline = true, required = false) List<Ad> ads;

  public String getVersion() {
    return version;
  }

  /**
   * The RegistryStrategy makes the Persister look up Ad.Extension in the registry, so the bound
   * converter class decides how each extension is read. Passing null keeps the skipping
   * ExtensionConverter. If bind throws, the exception is only logged and the Persister is still
   * returned, without that binding.
   */
  public static Serializer newSerializer(@Nullable Class<? extends ExtensionConverter> customExtConverter) {
    Registry registry = new Registry();
    RegistryStrategy strategy = new RegistryStrategy(registry);
    Persister persister = new Persister(strategy);

    // A subclass of ExtensionConverter is a Converter of Ad.Extension, so both branches assign to
    // this one type.
    Class<? extends Converter<Ad.Extension>> extensionConverter;
    if (customExtConverter == null) {
      extensionConverter = ExtensionConverter.class;
    } else {
      extensionConverter = customExtConverter;
    }

    try {
      registry.bind(Ad.Extension.class, extensionConverter);
    } catch (Exception e) {
      Log.wtf(TAG, e);
    }
    return persister;
  }

  @Override
  public String toString() {
    return VAST + " {" +
        "\nversion='" + version + '\'' +
        ", \nads=" + ads +
        "\n}";
  }

  /**
   * id is a required attribute, so an Ad element without it makes the whole read throw.
   */
  @Root(name = Ad.AD, strict = false)
  public static class Ad {

    private static final String AD = "Ad";

    @Attribute String id;

    /**
     * Both bodies are optional, so an ad may end up with either one, both or neither; callers must
     * check them for null.
     */
    @Element(name = "InLine", required = false) InLine inLine;
    @Element(name = "Wrapper", required = false) Wrapper wrapper;

    @Override
    public String toString() {
      return AD + " {" +
          "\nid='" + id + '\'' +
          ", \ninLine=" + inLine +
          ", \nwrapper=" + wrapper +
          "\n}";
    }

    /**
     * Fields shared by InLine and Wrapper. AdSystem and Creatives are required in both kinds of
     * body.
     */
    static class BaseAdElement {
      @Element(name = "AdSystem") AdSystem adSystem;
      @Element(name = "Error", required = false) String error;
      /**
       * Impression elements repeat directly inside the body with no container, and they are
       * matched by Impression's root name.
       */
      @ElementList(inline = true, required = false) List<Impression> impressions;
      @ElementList(name = "Creatives") List<Creative> creatives;
      /**
       * Each child of Extensions is read through the converter bound in newSerializer; the default
       * converter yields no value for it.
       */
      @ElementList(name = "Extensions", required = false) List<Extension> extensions;
    }

    @Root(strict = false)
    public static class InLine extends BaseAdElement {
      /**
       * AdTitle is required only for InLine, so a Wrapper body can omit it.
       */
      @Element(name = "AdTitle") String adTitle;
      @Element(name = "Description", required = false) String description;
      @Element(name = "Survey", required = false) String survey;

      @Override
      public String toString() {
        return "InLine {" +
            "\nadSystem=" + adSystem +
            ", \nadTitle='" + adTitle + '\'' +
            ", \ndescription='" + description + '\'' +
            ", \nsurvey='" + survey + '\'' +
            ", \nerror='" + error + '\'' +
            ", \nimpressions=" + impressions +
            ", \ncreatives=" + creatives +
            ", \nextensions=" + extensions +
            "\n}";
      }
    }

    @Root(strict = false)
    public static class Wrapper extends BaseAdElement {
      /**
       * This is the required URL of the next VAST document in the wrapper chain; VastAdConverter's
       * strategies expose it through getWrappedUrl.
       */
      @Element(name = "VASTAdTagURI") String VASTAdTagUri;

      @Override
      public String toString() {
        return "Wrapper {" +
            "\nadSystem=" + adSystem +
            ", \nVASTAdTagUri='" + VASTAdTagUri + '\'' +
            ", \nimpressions=" + impressions +
            ", \nerror='" + error + '\'' +
            ", \ncreatives=" + creatives +
            ", \nextensions=" + extensions +
            "\n}";
      }
    }

    @Root(strict = false)
    public static class AdSystem {
      @Attribute(required = false) String version;
      /**
       * The ad system name is the element's text content, and the version comes from its
       * attribute.
       */
      @Text(required = false) String name;

      @Override
      public String toString() {
        return "AdSystem {" +
            "\nversion='" + version + '\'' +
            ", \nname='" + name + '\'' +
            "\n}";
      }
    }

    /**
     * The explicit name is what lets the inline impressions list recognise these elements among
     * their siblings.
     */
    @Root(strict = false, name = "Impression")
    public static class Impression {
      @Attribute(required = false) String id;
      @Text(required = false) String url;

      @Override
      public String toString() {
        return "Impression {" +
            "\nid='" + id + '\'' +
            ", \nurl='" + url + '\'' +
            "\n}";
      }
    }

    @Root(strict = false)
    public static class Tracking {
      /**
       * event is required, so a Tracking element without it fails the read. The parser builds
       * instances through the no-argument constructor, while the two-argument one creates them
       * directly in code.
       */
      @Attribute String event;
      @Text(required = false) String url;

      public Tracking() {
      }

      public Tracking(String event, String url) {
        this.event = event;
        this.url = url;
      }

      @Override
      public String toString() {
        return "Tracking {" +
            "\nevent='" + event + '\'' +
            ", \nurl='" + url + '\'' +
            "\n}";
      }
    }

    @Root(strict = false)
    public static class Creative {

      @Attribute(required = false) String id;
      /**
       * As a primitive, sequence is 0 when the attribute is absent.
       */
      @Attribute(required = false) int sequence;
      /**
       * The attribute name AdID is matched with exactly this case.
       */
      @Attribute(name = "AdID", required = false) String adId;

      @Element(name = "Linear", required = false) Linear linear;

      @Root(strict = false)
      public static class Linear {

        /**
         * Duration is kept as raw text and is not parsed into a time value.
         */
        @Element(name = "Duration", required = false) String duration;
        /**
         * The TrackingEvents container element holds the Tracking entries.
         */
        @ElementList(name = "TrackingEvents", required = false) List<Tracking> trackingEvents;
        @Element(name = "AdParameters", required = false) String adParameters;
        @ElementList(name = "MediaFiles", required = false) List<MediaFile> mediaFiles;
        @Element(name = "VideoClicks", required = false) VideoClicks videoClicks;

        @Override
        public String toString() {
          return "Linear {" +
              "\nduration='" + duration + '\'' +
              ", \ntrackingEvents=" + trackingEvents +
              ", \nadParameters='" + adParameters + '\'' +
              ", \nmediaFiles=" + mediaFiles +
              ", \nvideoClicks=" + videoClicks +
              "\n}";
        }

        /**
         * type, width and height are required. The booleans default to false when absent, and
         * bitrate stays text.
         */
        @Root
        public static class MediaFile {
          @Attribute(required = false) String id;
          @Attribute(required = false) String delivery;
          @Attribute String type;
          @Attribute(required = false) String bitrate;
          /**
           * These are parsed as ints, so a missing or non-numeric width or height fails the read.
           */
          @Attribute(name = "width") int width;
          @Attribute(name = "height") int height;
          @Attribute(required = false) boolean scalable;
          @Attribute(required = false) boolean maintainAspectRatio;
          @Attribute(required = false) String apiFramework;
          /**
           * The media URL is the element's text content.
           */
          @Text(required = false) String url;

          @Override
          public String toString() {
            return "MediaFile {" +
                "\nid='" + id + '\'' +
                ", \ndelivery='" + delivery + '\'' +
                ", \ntype='" + type + '\'' +
                ", \nbitrate='" + bitrate + '\'' +
                ", \nwidth=" + width +
                ", \nheight=" + height +
                ", \nscalable=" + scalable +
                ", \nmaintainAspectRatio=" + maintainAspectRatio +
                ", \napiFramework='" + apiFramework + '\'' +
                ", \nurl='" + url + '\'' +
                "\n}";
          }
        }

        @Root
        public static class VideoClicks {
          @Element(name = "ClickThrough", required = false) String clickThrough;
          /**
           * ClickTracking and CustomClick both repeat inline under VideoClicks, and each list
           * picks out its entries by the element names set on these classes.
           */
          @ElementList(inline = true, required = false) List<ClickTracking> clickTrackings;
          @ElementList(inline = true, required = false) List<CustomClick> customClicks;

          @Override
          public String toString() {
            return "VideoClicks {" +
                "\nclickThrough='" + clickThrough + '\'' +
                ", \nclickTracking=" + clickTrackings +
                ", \ncustomClicks=" + customClicks +
                "\n}";
          }
        }

        @Root(name = "ClickTracking")
        public static class ClickTracking {
          @Text(required = false) String url;

          @Override
          public String toString() {
            return "ClickTracking {" +
                "\nurl='" + url + '\'' +
                "\n}";
          }
        }

        @Root(name = "CustomClick")
        public static class CustomClick {
          @Text(required = false) String url;

          @Override
          public String toString() {
            return "CustomClick {" +
                "\nurl='" + url + '\'' +
                "\n}";
          }
        }
      }

      @Override
      public String toString() {
        return "Creative {" +
            "\nid='" + id + '\'' +
            ", \nsequence=" + sequence +
            ", \nadId='" + adId + '\'' +
            ", \nlinear=" + linear +
            "\n}";
      }
    }

    /**
     * Extension is a marker type with no fields. Its values come only from the converter bound in
     * newSerializer.
     */
    @Root(strict = false)
    @Convert(value = ExtensionConverter.class) public interface Extension {}

  }

  // Default converter skips extension nodes; pass a subclass to newSerializer to parse them.
  public static class ExtensionConverter implements Converter<Ad.Extension> {
    @Override
    public Ad.Extension read(InputNode node) throws Exception {
      // skip consumes the element together with its children so that reading continues after it.
      // Returning null gives no value for that extension.
      node.skip();
      return null;
    }

    @Override
    public void write(OutputNode node, Ad.Extension value) throws Exception {
      // The model is read-only: any write that reaches an Extension value fails with this
      // exception.
      throw new UnsupportedOperationException("This class not intended to write." +
          " So if you need this functionality, implement it yourself.");
    }
  }
}
