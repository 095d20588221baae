/*
 * Builds one ad info from a chain of VAST wrapper documents. Each call converts the first ad of a
 * parsed document with the supplied strategy, merges the result into the info held so far and
 * reports whether the chain has ended. A caller repeats convertAndAppend, each time parsing the
 * document at getLastWrappedUrl, until it returns true, and then calls returnResult.
 */
package ru.welsavia.admodule.parse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VastAdConverter<T extends WrappableAdInfo> {

  public interface ConvertStrategy<T extends WrappableAdInfo> {
    @NonNull
    T convert(@NonNull Vast.Ad ad);
  }

  private T mInfo;
  private String mLastWrappedUrl;
  private ConvertStrategy<T> mConvertStrategy;

  public VastAdConverter(ConvertStrategy<T> convertStrategy) {
    mConvertStrategy = convertStrategy;
  }

  // Returns true when the appended ad is final (not a wrapper pointing to another VAST).
  public boolean convertAndAppend(@Nullable Vast vast) {
    // When vast or its ad list is null, an empty Ad is converted instead; an empty list does the
    // same. This way a failed parse still yields an info object.
    WrappableAdInfo currentInfo = mConvertStrategy.convert(new Vast.Ad());

    if ((vast != null) && (vast.ads != null)) {
      Vast.Ad ad;
      if (vast.ads.size() > 0) {
        ad = vast.ads.get(0);
      } else {
        ad = new Vast.Ad();
      }
      currentInfo = mConvertStrategy.convert(ad);
    }

    // The first call keeps the converted object itself, and each later call appends into that same
    // object.
    if (mInfo == null) {
      mInfo = (T) currentInfo;
    } else {
      mInfo.append(currentInfo);
    }

    boolean isFinishedResult;

    // The result of this call alone decides whether the chain is finished; the URL is cleared once
    // a final ad arrives.
    if (currentInfo.isWrapper()) {
      isFinishedResult = false;
      mLastWrappedUrl = currentInfo.getWrappedUrl();
    } else {
      isFinishedResult = true;
      mLastWrappedUrl = null;
    }

    return isFinishedResult;
  }

  @Nullable
  public String getLastWrappedUrl() {
    return mLastWrappedUrl;
  }

  @NonNull
  public T returnResult() throws IllegalStateException {
    // Throws while the merged info still reports a wrapper, so the chain has to end in a
    // non-wrapper ad first.
    if (mInfo.isWrapper()) {
      throw new IllegalStateException("Can't return. Result is wrapper.");
    } else {
      return mInfo;
    }
  }
}
