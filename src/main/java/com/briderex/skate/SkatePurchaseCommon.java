/*
 * Shared dialog helper that the purchase manager delegates to. getInstance lazily creates one
 * synchronized instance, createIAPDialog returns a bare Dialog for the context, and
 * prepareIAPDialog leaves the dialog unchanged.
 */
package com.briderex.skate;

import android.app.Dialog;
import android.content.Context;

public class SkatePurchaseCommon
{
    private static SkatePurchaseCommon instance = null;
    
    public synchronized static SkatePurchaseCommon getInstance()
    {
         if (instance == null)
         {
        	 instance = new SkatePurchaseCommon();
         }
 
         return instance;
     }

    
    private SkatePurchaseCommon() {   	
   	}
    

    public Dialog createIAPDialog(Context context)
    {
    	return new Dialog(context);
    }
    
    public void prepareIAPDialog(Context ctx, Dialog dlg)
    {
    	
    }     
}
