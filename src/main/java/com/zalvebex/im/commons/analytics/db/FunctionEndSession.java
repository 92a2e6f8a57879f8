/*
 * Ends the current analytics session: if a session id is stored, it builds an "es" event tagged
 * with that session and its start time, clears the stored id, and saves the event through the
 * inherited insertInDatabase; with no session it returns null without a warning.
 */
package com.zalvebex.im.commons.analytics.db;

import android.content.Context;

import com.zalvebex.im.commons.analytics.util.AnalyticsUtils;
import com.zalvebex.im.commons.analytics.util.SessionInfo;

import java.util.Map;

public class FunctionEndSession extends AnalyticsFunctions{
	
	private Context context;
	private Map<String,String> attributeMap;
	
	public FunctionEndSession(Context context,Map<String,String> attributeMap)
	{
		this.context=context;
		this.attributeMap=attributeMap;
	}
		
	private AnalyticsEvent createEndSessionEvent()
	{
		if(SessionInfo.getSessionId(context)!=null)
	    {
			AnalyticsEvent eEvent = new AnalyticsEvent("es");
			eEvent.setEventSessionId(SessionInfo.getSessionId(context));
		    eEvent.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
		    eEvent.setEventTimeStamp(System.currentTimeMillis()/1000L);
		    // Removed only after the id and session time were copied into the event, so the event
		    // still names the session it closes.
		    SessionInfo.removeSessionId(context);
		    if(attributeMap!=null)
		    {
		    	eEvent.setEventAttributeMap(AnalyticsUtils.convertToJSON(attributeMap));
		    }
		    insertInDatabase(eEvent);
		    return eEvent;
	     }
	    else
	    {
	    	return null;
	    }
	}

	@Override
	public AnalyticsEvent processFunction() {
		return createEndSessionEvent();
	}
	
}
