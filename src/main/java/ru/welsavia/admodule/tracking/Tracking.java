/*
 * An immutable pair of a tracking event type and the URL to request for it. Equality covers both
 * fields, so equal pairs collapse in sets and maps.
 */
package ru.welsavia.admodule.tracking;

import androidx.annotation.NonNull;

public class Tracking {
  private final String mType;
  private final String mUrl;

  public Tracking(@NonNull String type, @NonNull String url) {
    mType = type;
    mUrl = url;
  }

  public String getType() {
    return mType;
  }

  public String getUrl() {
    return mUrl;
  }

  @Override
  public String toString() {
    return "Tracking {" +
        "\nmType='" + mType + '\'' +
        ", \nmUrl='" + mUrl + '\'' +
        "\n}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Tracking)) return false;

    Tracking tracking = (Tracking) o;

    // Both fields are compared null-tolerantly, so two instances whose fields are both null count
    // as equal.
    if (mType != null ? !mType.equals(tracking.mType) : tracking.mType != null) return false;
    return mUrl != null ? mUrl.equals(tracking.mUrl) : tracking.mUrl == null;
  }

  @Override
  public int hashCode() {
    // Combines both fields with the multiplier 31, and a null field contributes 0.
    int result = mType != null ? mType.hashCode() : 0;
    result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
    return result;
  }
}
