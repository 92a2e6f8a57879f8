// Stand-in for Amazon's In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which is not served.
package com.amazon.inapp.purchasing;

import java.util.Map;

public class ItemDataResponse
{
	private final Map<String, Item> mItemData;

	public ItemDataResponse(Map<String, Item> itemData)
	{
		mItemData = itemData;
	}

	public Map<String, Item> getItemData()
	{
		return mItemData;
	}
}
