/*
 * Records an "lb" level-begin event for the open session, carrying the level id as text, the level
 * name, optional attributes as JSON, the session id and start time, and the current time in
 * seconds; it is saved through insertInDatabase and returned, or null is returned silently when no
 * session exists. The protected getters let FunctionLevelEnd reuse the same fields.
 */
package com.zalvebex.im.commons.analytics.db;

import android.content.Context;

import com.zalvebex.im.commons.analytics.util.AnalyticsUtils;
import com.zalvebex.im.commons.analytics.util.SessionInfo;

import java.util.Map;

public class FunctionLevelBegin extends AnalyticsFunctions{
	
	private int levelId;
    private String levelName;
    private Context context;
    private Map<String,String> lbMap;
		
	public FunctionLevelBegin(Context context,int levelId,String levelName,Map<String,String> attributeMap)
	{
		this.context=context;
		this.lbMap=attributeMap;
		this.levelId=levelId;
		this.levelName=levelName;
	}
	
	protected int getLevelId()
	{
		return levelId;
	}
	
	protected String getLevelName()
	{
		return levelName;
	}
	
	protected Map<String,String> getLbMap()
	{
		return lbMap;
	}

	private AnalyticsEvent createLevelBeginEvent()
	{
		if(SessionInfo.getSessionId(context)!=null)
	    {
			AnalyticsEvent lbLevelEventBegin = new AnalyticsEvent("lb");
			// The int id is stored as text, so level 3 becomes "3".
			lbLevelEventBegin.setEventLevelId(Integer.toString(levelId));
			lbLevelEventBegin.setEventLevelName(levelName);
		    if(lbMap!=null)
		    {
		    	lbLevelEventBegin.setEventAttributeMap(AnalyticsUtils.convertToJSON(lbMap));
		    }
		    lbLevelEventBegin.setEventSessionId(SessionInfo.getSessionId(context));
		    lbLevelEventBegin.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));	   
		    // Whole seconds: 1700000000999 ms divides down to 1700000000.
		    lbLevelEventBegin.setEventTimeStamp(System.currentTimeMillis()/1000L);		   
		    insertInDatabase(lbLevelEventBegin);	
		    return lbLevelEventBegin;
	     }
	    else
	    {
	    	return null;
	    }
		
	}
	
	@Override
	public AnalyticsEvent processFunction() {
		return createLevelBeginEvent();
	}
}
