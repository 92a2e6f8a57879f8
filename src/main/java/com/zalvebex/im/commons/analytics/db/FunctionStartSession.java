/*
 * Opens a session only when none is stored: it saves the app id, a new session id and the
 * first-time record through SessionInfo, then builds an "ss" event with optional attributes and
 * saves it. If a session already exists it returns null, so repeated calls keep the first session.
 */
package com.zalvebex.im.commons.analytics.db;

import android.content.Context;

import com.zalvebex.im.commons.analytics.util.AnalyticsUtils;
import com.zalvebex.im.commons.analytics.util.SessionInfo;

import java.util.Map;

public class FunctionStartSession extends AnalyticsFunctions{

	private String appId;
	private Context context;
	private Map<String,String> attributeMap;
	
	public FunctionStartSession(Context context,String appId,Map<String,String> attributeMap)
	{
		this.context=context;
		this.appId=appId;
		this.attributeMap=attributeMap;
	}
	
	private AnalyticsEvent createStartSessionEvent()
	{
		if(SessionInfo.getSessionId(context)==null)
	    {
	    	SessionInfo.storeAppId(context, appId);
	    	SessionInfo.storeSessionId(context);
	    	SessionInfo.storeFirstTime(context);
			AnalyticsEvent ssEvent = new AnalyticsEvent("ss");	   	   
	        if(attributeMap!=null)
	        {
	        	ssEvent.setEventAttributeMap(AnalyticsUtils.convertToJSON(attributeMap));
	        }
		    ssEvent.setEventSessionId(SessionInfo.getSessionId(context));
		    ssEvent.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
		    // The event time reuses the session time just stored, so the start event and its
		    // session share one timestamp.
		    ssEvent.setEventTimeStamp(SessionInfo.getSessionTime(context));	    
		    insertInDatabase(ssEvent);	  
		    return ssEvent;
	    }
		else
		{
			return null;
		}
		
	}

	@Override
	public AnalyticsEvent processFunction() {
		return createStartSessionEvent();
	}
	
}
