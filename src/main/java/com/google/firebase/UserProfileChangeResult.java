/*
 * Result type for profile changes; adds nothing beyond Result itself.
 */
package com.google.firebase;

import com.google.android.gms.common.api.Result;

public interface UserProfileChangeResult extends Result {
}
