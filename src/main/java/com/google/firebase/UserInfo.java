package com.google.firebase;

import android.net.Uri;
import android.support.annotation.Nullable;

/** The interface represents user info provided by different providers. */
public interface UserInfo {

  /* Returns the user's unique ID. */
  String getUid();

  /**
   * Returns the user display name.
   *
   * @return the user display name if any.
   */
  @Nullable()
  String getDisplayName();

  /**
   * Returns the user profile url.
   *
   * @return the user profile url if any.
   */
  @Nullable()
  Uri getProfileUrl();

  /**
   * Returns the user email address.
   *
   * @return the user email if any.
   */
  @Nullable()
  String getEmail();

  /**
   * Returns the user profile photo url.
   *
   * @return the user photo url if any.
   */
  @Nullable()
  Uri getPhotoUrl();

  /**
   * Returns the provider id belonging to the user info.
   *
   * @return the provider id
   */
  String getProviderId();
}
