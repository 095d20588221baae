/*
 * A closed set of native features, each carrying its MRAID name as a constructor argument with a
 * default that callers may override. Only Calendar and StorePicture also hold a callback that
 * takes Any.
 */
package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/**
 * Описание MRAID команда с дополнительными ссылками на обработчики
 */
sealed class SupportedNativeFeature(val mraidName: String) {

  class Sms(mraidName: String = "sms") : SupportedNativeFeature(mraidName)
  class Phone(mraidName: String = "tel") : SupportedNativeFeature(mraidName)
  /**
   * Callers must supply the callback, because only the name has a default.
   */
  class Calendar(mraidName: String = "calendar", val cv: (Any) -> Unit) : SupportedNativeFeature(mraidName)
  class StorePicture(mraidName: String = "storePicture", val method: (Any) -> Unit) : SupportedNativeFeature(mraidName)
  class InlineVideo(mraidName: String = "inlineVideo") : SupportedNativeFeature(mraidName)
  class Vpaid(mraidName: String = "vpaid") : SupportedNativeFeature(mraidName)
  class Location(mraidName: String = "location") : SupportedNativeFeature(mraidName)
}
