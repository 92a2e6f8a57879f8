/*
 * Records a custom "ce" event named by the caller, with optional attributes as JSON, the session
 * id, session start time and current time in seconds, storing it through insertInDatabase. Without
 * a stored session it prints a warning and returns null.
 */
package com.zalvebex.im.commons.analytics.db;

import android.content.Context;

import com.zalvebex.im.commons.analytics.util.AnalyticsUtils;
import com.zalvebex.im.commons.analytics.util.SessionInfo;

import java.util.Map;

public class FunctionTagEvent extends AnalyticsFunctions{
	
	private Context context;
	private String eventName;
	private Map<String,String> attributeMap;
	
	public FunctionTagEvent(Context context,String eventName,Map<String,String> attributeMap)
	{
		this.context=context;
		this.eventName=eventName;
		this.attributeMap=attributeMap;
	}
	
	private AnalyticsEvent createTagEvent()
	{
		if(SessionInfo.getSessionId(context)!=null)
	    {
			AnalyticsEvent ceEvent = new AnalyticsEvent("ce");
			// The name is passed through unchecked, so null or empty names are not rejected here.
			ceEvent.setEventCustomName(eventName);
		    if(attributeMap!=null)
		    {
		    	ceEvent.setEventAttributeMap(AnalyticsUtils.convertToJSON(attributeMap));
		    }
		    ceEvent.setEventSessionId(SessionInfo.getSessionId(context));
		    ceEvent.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));	   
		    ceEvent.setEventTimeStamp(System.currentTimeMillis()/1000L);		   
		    insertInDatabase(ceEvent);
		    return ceEvent;
	     }
	    else
	    {
	    	printWarning("Please call startSession before calling trackEvent");
	    	return null;
	    }
		
	}

	@Override
	public AnalyticsEvent processFunction() {
		return createTagEvent();
	}
	
}
