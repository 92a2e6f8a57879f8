// Stand-in for the ad/analytics/game-config service (com.zalvebex.fuseapi.FuseAPI): game-config values its caller sets,
// and records of the purchases and analytics events registered with it.
package com.zalvebex.fuseapi;

import com.zalvebex.util.VerifiedPurchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FuseAPI
{
	public static String packageName = "";
	public static String appName = "";
	public static final List<VerifiedPurchase> purchases = new CopyOnWriteArrayList<VerifiedPurchase>();
	public static final List<String> events = new CopyOnWriteArrayList<String>();
	private static final Map<String, String> sGameConfig = new HashMap<String, String>();

	public static synchronized void setGameConfigurationValue(String key, String value)
	{
		sGameConfig.put(key, value);
	}

	public static synchronized String getGameConfigurationValue(String key)
	{
		return sGameConfig.get(key);
	}

	public static void registerInAppPurchase(VerifiedPurchase purchase, Object extra)
	{
		purchases.add(purchase);
	}

	public static void registerEvent(String eventName, String paramName, String paramValue, String[] variableNames, int[] variableValues)
	{
		StringBuilder event = new StringBuilder(eventName + " " + paramName + "=" + paramValue);
		for (int i = 0; variableNames != null && i < variableNames.length; i++)
		{
			event.append(" " + variableNames[i] + "=" + variableValues[i]);
		}
		events.add(event.toString());
	}
}
