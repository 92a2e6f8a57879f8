// Stand-in for Amazon's In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse
{
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	private final String mRequestId;
	private final GetUserIdRequestStatus mStatus;
	private final String mUserId;

	public GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId)
	{
		mRequestId = requestId;
		mStatus = status;
		mUserId = userId;
	}

	public String getRequestId()
	{
		return mRequestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus()
	{
		return mStatus;
	}

	public String getUserId()
	{
		return mUserId;
	}

	@Override
	public String toString()
	{
		return "GetUserIdResponse(" + mRequestId + ", " + mStatus + ")";
	}
}
