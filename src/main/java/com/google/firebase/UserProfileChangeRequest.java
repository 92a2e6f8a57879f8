/*
 * Describes a profile change as a parcelable value: Builder collects a display name and photo URI,
 * marking each as removed when set to null, and build turns them into a request. The photo is
 * passed to the constructor as a string and parsed back into a Uri there. Writing to a parcel goes
 * to the same class that backs CREATOR.
 */
package com.google.firebase;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public class UserProfileChangeRequest implements SafeParcelable {
    public static final Parcelable.Creator<UserProfileChangeRequest> CREATOR = new zza();
    public final int mVersionCode;
    private String mDisplayName;
    private String mPhotoUrl;
    private boolean mDisplayNameRemoved;
    private boolean mPhotoUriRemoved;
    private Uri mPhotoUri;

    UserProfileChangeRequest(int versionCode, String displayName, String photoUrl, boolean displayNameRemoved, boolean photoUriRemoved) {
        this.mVersionCode = versionCode;
        this.mDisplayName = displayName;
        this.mPhotoUrl = photoUrl;
        this.mDisplayNameRemoved = displayNameRemoved;
        this.mPhotoUriRemoved = photoUriRemoved;
        // An empty or null URL gives a null Uri instead of being parsed; for example, building
        // with no photo set passes null here, so getPhotoUri returns null.
        this.mPhotoUri = TextUtils.isEmpty(photoUrl) ? null : Uri.parse(photoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getDisplayName() {
        return this.mDisplayName;
    }

    public Uri getPhotoUri() {
        return this.mPhotoUri;
    }

    public String getPhotoUrl() {
        return this.mPhotoUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        zza.zza(this, dest, flags);
    }

    public boolean zzMo() {
        return this.mDisplayNameRemoved;
    }

    public boolean zzMp() {
        return this.mPhotoUriRemoved;
    }

    public static class Builder {
        private String mDisplayName;
        private Uri mPhotoUri;
        private boolean mDisplayNameRemoved;
        private boolean mPhotoUriRemoved;

        public UserProfileChangeRequest build() {
            int versionCode = 1;
            String displayName = this.mDisplayName;
            // A null photo URI stays null instead of becoming a string, so the constructor treats
            // it as absent.
            String uri = this.mPhotoUri == null ? null : this.mPhotoUri.toString();
            boolean removeDisplayName = this.mDisplayNameRemoved;
            boolean removePhotoUri = this.mPhotoUriRemoved;
            return new UserProfileChangeRequest(versionCode, displayName, uri, removeDisplayName, removePhotoUri);
        }

        public Builder setDisplayName(@Nullable String name) {
            // Null marks the name as removed but keeps any earlier name, so setDisplayName("A")
            // followed by setDisplayName(null) builds a request with name "A" and the removed flag
            // true.
            if (name == null) {
                this.mDisplayNameRemoved = true;
            } else {
                this.mDisplayName = name;
            }
            return this;
        }

        public Builder setPhotoUri(@Nullable Uri photoUri) {
            if (photoUri == null) {
                this.mPhotoUriRemoved = true;
            } else {
                this.mPhotoUri = photoUri;
            }
            return this;
        }
    }
}
