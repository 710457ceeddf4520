/*
 * Keeps a static application context for code without a Context of its own and reports network
 * connectivity. getInstance builds its object with new, and mContext is static, so setContext must
 * be called before getContext or isOnline return anything useful.
 */
package com.selbenix.thesongsnew;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ThisApp extends Application {
	
	   private static volatile ThisApp instance = null;
	   private static Context mContext;
	   
	   public static synchronized ThisApp getInstance() {
	       if( instance == null )
	       {
	           instance = new ThisApp();
	       }
	       return instance;
	   }

	   public void setContext(Context context) {
		   mContext = context;
	   }
	   
	   /**
	    * Returns true if Wi-Fi or mobile data is connected; any exception, including a missing
	    * context, yields false.
	    */
	   public boolean isOnline() {
	   
            try {
	            ConnectivityManager cm =
	            			(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	            
	            NetworkInfo mWIFI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	            NetworkInfo m3G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            
	            if (mWIFI != null && mWIFI.isConnected()) {
	                return true;
	            } else if (m3G != null && m3G.isConnected()) {
	                return true;
	            } else {
	                return false;
	            }
            } catch (Exception e) {
            	return false;
            } 
       
        }
	   
	   public Context getContext() {
		   return mContext;
	   }

}
