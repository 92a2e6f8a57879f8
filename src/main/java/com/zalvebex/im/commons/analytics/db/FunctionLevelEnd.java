package com.zalvebex.im.commons.analytics.db;

import android.content.Context;

import com.zalvebex.im.commons.analytics.events.AnalyticsEventsWrapper;
import com.zalvebex.im.commons.analytics.util.AnalyticsUtils;
import com.zalvebex.im.commons.analytics.util.SessionInfo;

import java.util.Map;

public class FunctionLevelEnd extends FunctionLevelBegin{
		
	private AnalyticsEventsWrapper.IMSectionStatus levelStatus;
	/**
	 * Kept separately because the parent's context field is private.
	 */
	private Context context2;
	
	public FunctionLevelEnd(Context context,int levelId,String levelName,AnalyticsEventsWrapper.IMSectionStatus levelStatus,Map<String,String> attributeMap)
	{
		super(context, levelId, levelName, attributeMap);
		this.context2=context;
        this.levelStatus=levelStatus;
	}
	
	protected AnalyticsEventsWrapper.IMSectionStatus getLevelStatus()
	{
		return levelStatus;
	}
	
	/**
	 * Private, so it does not override the parent's method of the same name. processFunction below
	 * calls this version.
	 */
	private AnalyticsEvent createLevelBeginEvent()
	{
		if(SessionInfo.getSessionId(context2)!=null)
	    {
			AnalyticsEvent lbLevelEventEnd = new AnalyticsEvent("le");
			// Id, name and attribute map come from the parent's getters and are passed exactly as
			// given to the constructor.
			lbLevelEventEnd.setEventLevelId(Integer.toString(getLevelId()));
			lbLevelEventEnd.setEventLevelName(getLevelName());
		    if(getLbMap()!=null)
		    {
		    	lbLevelEventEnd.setEventAttributeMap(AnalyticsUtils.convertToJSON(getLbMap()));
		    }
		    // The status is stored as its 1-based position, so the first status gives "1".
		    lbLevelEventEnd.setEventLevelStatus(Integer.toString(getLevelStatus().ordinal() + 1));
		    lbLevelEventEnd.setEventSessionId(SessionInfo.getSessionId(context2));
		    lbLevelEventEnd.setEventSessionTimeStamp(SessionInfo.getSessionTime(context2));
		    lbLevelEventEnd.setEventTimeStamp(System.currentTimeMillis()/1000L);	
		    insertInDatabase(lbLevelEventEnd);
		    return lbLevelEventEnd;
	     }
	    else
	    {
	    	// Unlike level begin, a missing session prints a warning here. The event is still not
	    	// stored.
	    	printWarning("Please call startSession before calling levelEnd");
	    	return null;
	    }		
	}
	
	@Override
	public AnalyticsEvent processFunction() {
		return createLevelBeginEvent();
	}
}
