/*
 * Records an "ae" event holding one user attribute name and value for the open session, stamped
 * with the session id, session start time and current time in seconds, then stores and returns it.
 */
package com.zalvebex.im.commons.analytics.db;

import android.content.Context;

import com.zalvebex.im.commons.analytics.util.SessionInfo;

public class FunctionSetUserAttribute extends AnalyticsFunctions{
	
    private Context context;
    private String attributeName;
    private String attributeValue;
	
	public FunctionSetUserAttribute(Context context, String attributeName,String attributeValue)
	{
		this.context=context;
		this.attributeName=attributeName;
		this.attributeValue=attributeValue;
	}
	
	private AnalyticsEvent createUserAttributeEvent()
	{
		// Every check must pass: a missing session, a null name or value, or one that is empty
		// after trimming such as "  " leads to the warning branch and a null result.
		if(SessionInfo.getSessionId(context)!=null && attributeName!=null && attributeValue!=null && !"".equals(attributeName.trim()) && !"".equals(attributeValue.trim()))
	    {
			AnalyticsEvent analyticsUserAttributeEvent = new AnalyticsEvent("ae");
			analyticsUserAttributeEvent.setUserAttribute(attributeName, attributeValue);	   
			analyticsUserAttributeEvent.setEventSessionId(SessionInfo.getSessionId(context));
		    analyticsUserAttributeEvent.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
		    analyticsUserAttributeEvent.setEventTimeStamp(System.currentTimeMillis()/1000L);	
		    insertInDatabase(analyticsUserAttributeEvent);
		    return analyticsUserAttributeEvent;
	     }
	    else
	    {
	    	printWarning("Please call startSession before calling track User Attribute");
	    	return null;
	    }		
	}
	
	@Override
	public AnalyticsEvent processFunction() {
		return createUserAttributeEvent();
	}
}
