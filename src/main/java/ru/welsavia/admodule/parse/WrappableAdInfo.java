/*
 * Ad info that may be a wrapper pointing at a further VAST URL, and that can merge in the info
 * from the next document.
 */
package ru.welsavia.admodule.parse;

import androidx.annotation.Nullable;

import ru.welsavia.admodule.Ad;

public abstract class WrappableAdInfo implements Ad.AdInfo {
  protected abstract boolean isWrapper();

  @Nullable
  protected abstract String getWrappedUrl();

  protected abstract void append(@Nullable Ad.AdInfo newInfo) throws IllegalArgumentException;
}
