package com.google.firebase;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.internal.zzy;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;

import java.util.List;

/**
 * A user account with its profile data, providers and the operations that change them.
 */
public abstract class FirebaseUser implements UserInfo {
  public static final String EXTRA_FIREBASE_USER = "EXTRA_FIREBASE_USER";

  /**
   * Change the account email address on firebase server
   *
   * @param email A string of the user new email address, must not be empty
   * @return the pending result of the change
   */
  @NonNull
  public OptionalPendingResult<UserProfileChangeResult> changeEmail(@NonNull String email) {
    // The argument goes through zzy.zzcO before zzMm() is reached, so that call always runs ahead
    // of any request to the app.
    zzy.zzcO(email);
    // zzMm() is dereferenced with no null check, so every operation in this class depends on
    // subclasses honouring its @NonNull return.
    return zzMm().zzbAX.zzb(this, email);
  }

  /**
   * Change the current account password
   *
   * @param password A string of the new password, must not be empty
   * @return the pending result of the change
   */
  @NonNull
  public OptionalPendingResult<UserProfileChangeResult> changePassword(@NonNull String password) {
    zzy.zzcO(password);
    return zzMm().zzbAX.zzc(this, password);
  }

  /**
   * Returns a token used to identify the user to a Firebase service.
   *
   * @param forceRefresh Force refresh regardless of token expiration.
   * @return the pending result holding the token
   */
  @NonNull
  public OptionalPendingResult<GetTokenResult> getToken(boolean forceRefresh) {
    return zzMm().zzbAX.zza(this, forceRefresh);
  }

  /**
   * Update the user profile, display name and photo url, on firebase service
   *
   * @param request A UserProfileChangeRequest containing the new user name and/or profile photo URL
   * @return the pending result of the change
   */
  @NonNull
  public OptionalPendingResult<UserProfileChangeResult> updateProfile(
      @NonNull UserProfileChangeRequest request) {
    zzy.zzz(request);
    return zzMm().zzbAX.zza(this, request);
  }

  /**
   * Deletes current account on firebase server.
   *
   * @return the pending result of the deletion
   */
  @NonNull
  public OptionalPendingResult<AuthResult> delete() {
    return zzMm().zzbAX.zzd(this);
  }

  @Override
  @Nullable
  public abstract String getDisplayName();

  @Override
  @Nullable
  public abstract String getEmail();

  @Override
  @Nullable
  public abstract Uri getPhotoUrl();

  @Override
  @Nullable
  public abstract Uri getProfileUrl();

  /**
   * Unlike UserInfo, which leaves nullability open, this class promises a non-null provider id,
   * and below a non-null uid.
   */
  @Override
  @NonNull
  public abstract String getProviderId();

  @Override
  @NonNull
  public abstract String getUid();

  /**
   * Returns true if the user is anonymous.
   *
   * @return whether the user is anonymous.
   */
  public abstract boolean isAnonymous();

  /**
   * Returns the FirebaseApp associated with this FirebaseUser
   *
   * @return returns the FirebaseApp
   */
  @NonNull
  public abstract FirebaseApp zzMm();

  /**
   * Returns a list of user info for the [FirebaseUser]
   *
   * @return the multiple providers user info
   */
  @NonNull()
  public abstract List<? extends UserInfo> zzMl();

  /**
   * Links the given credential to this user's account
   *
   * @return the pending result of the linking
   */
  @NonNull
  public OptionalPendingResult<AuthResult> linkWithCredential(@NonNull AuthCredential credential) {
    zzy.zzz(credential);
    // This passes the same AuthCredential argument type as reauthenticate, but it goes to zzb
    // rather than zza.
    return zzMm().zzbAX.zzb(this, credential);
  }

  /**
   * Re-authenticates the user with the given credential.
   *
   * @return the pending result of the re-authentication
   */
  public OptionalPendingResult<UserProfileChangeResult> reauthenticate(
      @NonNull AuthCredential credential) {
    zzy.zzz(credential);
    // This reports a UserProfileChangeResult, not the AuthResult that linkWithCredential returns,
    // though both take a credential.
    return zzMm().zzbAX.zza(this, credential);
  }

  /**
   * Unlinks an authentication provider from the specified firebase account.
   *
   * @param provider A string giving the ID of the authentication provider to unlink.
   */
  public OptionalPendingResult<AuthResult> unlink(@NonNull String provider) {
    zzy.zzcO(provider);
    // Both unlink and changeEmail pass a String, yet they call zza and zzb respectively. Overloads
    // are chosen by the static argument type, so retyping a parameter can reroute the call.
    return zzMm().zzbAX.zza(this, provider);
  }

  /**
   * Reloads the firebase user data on firebase service
   *
   * @return the pending result of the reload
   */
  @NonNull
  public OptionalPendingResult<AuthResult> reload() {
    return zzMm().zzbAX.zzc(this);
  }

  @NonNull
  public abstract String zzMn();

  public abstract void zzgU(@NonNull String refreshToken);

  /**
   * Returns a [FirebaseUser] with the given anonymous flag.
   *
   * @param isAnonymous A boolean indicating of the user is an anonymous account.
   * @return A [FirebaseUser] object that represents the user's profile data.
   */
  public abstract FirebaseUser zzaz(boolean isAnonymous);

  /**
   * Returns a [FirebaseUser] with the given provider user info.
   *
   * @param userInfos A list of multiple providers user info
   * @return A [FirebaseUser] object that represents the user's profile data.
   */
  @NonNull
  public abstract FirebaseUser zzJ(@NonNull List<? extends UserInfo> userInfos);

  /**
   * Returns a list of firebase user provider ids.
   *
   * @return List of string represents different firebase user provider id.
   */
  @Nullable
  public abstract List<String> getProviders();
}
