/*
 * Manages one banner ad for a host activity and swaps it with a locally inflated fallback view
 * inside the given LinearLayout. NewAdRequest builds the banner on first use and loads it, and the
 * ad library's callbacks decide what the layout shows. A received ad replaces whatever is there,
 * while a failed request adds the fallback view only when the layout is empty.
 */
package com.velleren.shakefighter;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMobListener implements AdListener
{
	private final String AdID = "YOUR_ADMOB_PUBLISHER_ID";
	private AdView mAdView = null;
	public View MyAdView;
	public LinearLayout AdLayout;
	public Activity AdActivity;
	
	public AdMobListener() {}
	
	public AdMobListener(Activity activity, LinearLayout adLayout, View myAdView)
	{
		AdActivity = activity;
		AdLayout = adLayout;
		MyAdView = myAdView;
	}
	
	public void NewAdRequest()
	{
		try 
		{
			// The banner is built once and reused, so later requests reload the same view and keep
			// this object registered as its listener.
			if(mAdView == null)
			{
				mAdView = new AdView(AdActivity, AdSize.BANNER, AdID);
				mAdView.setAdListener(this);
			}
			
			// Initiate a generic request to load it with an ad
		    AdRequest request = new AdRequest();
		    request.setTesting(true);
		    
		    // Loading is asynchronous and its result arrives through onReceiveAd or
		    // onFailedToReceiveAd, while errors thrown here are only printed.
		    mAdView.loadAd(request);
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDismissScreen(Ad arg0) {
	}
	
	@Override
	public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
		try
		{
		   // On failure an existing child, such as the fallback view, is left in place.
		   if (AdLayout.getChildCount() > 0)
		   {	
			   View myChild = AdLayout.getChildAt(0);
			   myChild.getId();
			   MyAdView.getId();
		   }
		   else
			   AdLayout.addView(MyAdView);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		try
		{
			 if (AdLayout.getChildCount() > 0)
			 {	
				View myChild = AdLayout.getChildAt(0);
				myChild.getId();
				MyAdView.getId();
			    // Clearing first leaves the banner as the layout's only child.
			    AdLayout.removeAllViews();
			 }
			 AdLayout.addView(mAdView);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
    }
}
