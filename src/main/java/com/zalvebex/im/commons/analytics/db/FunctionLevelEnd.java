/*
 * Records an "le" level-end event built like the level-begin event from the inherited id, name and
 * attribute map, plus the level status; processFunction is overridden so only this event is made.
 * When no session is stored it prints a warning asking for startSession and returns null.
 */
package com.zalvebex.im.commons.analytics.db;

import android.content.Context;

import com.zalvebex.im.commons.analytics.events.AnalyticsEventsWrapper;
import com.zalvebex.im.commons.analytics.util.AnalyticsUtils;
import com.zalvebex.im.commons.analytics.util.SessionInfo;

import java.util.Map;

public class FunctionLevelEnd extends FunctionLevelBegin{
		
	private AnalyticsEventsWrapper.IMSectionStatus levelStatus;
	/**
	 * Kept here because the parent's context field is private and not reachable from this class.
	 */
	private Context context;
	
	/**
	 * levelStatus must be non-null for an event to be built, since its ordinal is read whenever a
	 * session exists.
	 */
	public FunctionLevelEnd(Context context,int levelId,String levelName,AnalyticsEventsWrapper.IMSectionStatus levelStatus,Map<String,String> attributeMap)
	{
		super(context, levelId, levelName, attributeMap);
		this.context=context;
        this.levelStatus=levelStatus;
	}
	
	protected AnalyticsEventsWrapper.IMSectionStatus getLevelStatus()
	{
		return levelStatus;
	}
	
	private AnalyticsEvent createLevelEndEvent()
	{
		if(SessionInfo.getSessionId(context)!=null)
	    {
			AnalyticsEvent levelEndEvent = new AnalyticsEvent("le");
			levelEndEvent.setEventLevelId(Integer.toString(getLevelId()));
			levelEndEvent.setEventLevelName(getLevelName());
		    if(getLbMap()!=null)
		    {
		    	levelEndEvent.setEventAttributeMap(AnalyticsUtils.convertToJSON(getLbMap()));
		    }
		    // The status is stored as its 1-based position, so the first status gives "1".
		    levelEndEvent.setEventLevelStatus(Integer.toString(getLevelStatus().ordinal() + 1));
		    levelEndEvent.setEventSessionId(SessionInfo.getSessionId(context));
		    levelEndEvent.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
		    levelEndEvent.setEventTimeStamp(System.currentTimeMillis()/1000L);	
		    insertInDatabase(levelEndEvent);
		    return levelEndEvent;
	     }
	    else
	    {
	    	printWarning("Please call startSession before calling levelEnd");
	    	return null;
	    }		
	}
	
	@Override
	public AnalyticsEvent processFunction() {
		return createLevelEndEvent();
	}
}
