/*
 * Shows the systems found by local network discovery as a scrolling list. The constructor starts
 * discovery and a Timer that fires every 500 ms on a background thread. Each tick restarts
 * discovery. On the first tick, or when the engine reports a change, it posts a UI-thread update
 * that flags all rows, ensures a row for each discovered name, noting whether a stored controller
 * definition already has that name, and removes rows no longer found. OnDismiss stops discovery
 * and the timer, and ticks continue until it runs.
 */
package com.solbetor.startup_nav;

import android.app.Activity;
import android.content.Context;

import com.solbetor.GConnectActivity;
import com.solbetor.Prefs;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.TSClientEngine;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkScanView extends StartupView
{
	protected boolean m_bInit;
	protected Timer m_pRefreshTimer;
	NetworkScanListView m_pList = null;
	SystemDefView m_pDefView = null;
	
	public NetworkScanView(Context context, MyControllersView controllersView, SystemDefView pDefView)
	{
		super(context, controllersView);
		m_pDefView = pDefView;
		TSClientEngine.BeginNetworkDiscovery(GConnectActivity.ProductID(), 0);
		m_pList = new NetworkScanListView(context);
		addView(m_pList);
		m_bInit = true;
		m_pRefreshTimer = new Timer();
		// No first delay and a 500 ms period, so the list is filled right away and then refreshed
		// twice a second.
		m_pRefreshTimer.schedule(new RefreshTask(), 0, 500);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		m_pList.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		RectI rect = new RectI(0,0,right-left+1,bottom-top+1);
		// The list fills the whole view from its top-left corner.
		m_pList.layout(0,0,rect.m_iDX,rect.m_iDY);
	}

	@Override
	public ToolBarContent CreateToolBarView(Context context)
	{
		return new ToolBarContent(context, m_pControllersView, "< Back", null, "Search Local Network");
	}

	@Override
	public void OnDismiss()
	{
		TSClientEngine.CancelNetworkDiscovery();
		if (m_pRefreshTimer != null)
			m_pRefreshTimer.cancel();
		m_pRefreshTimer = null;
	}

	class RefreshTask extends TimerTask 
	{
		@Override
		public void run() 
		{
			TSClientEngine.BeginNetworkDiscovery(GConnectActivity.ProductID(), 0);
			// m_bInit forces the first tick to fill the list even when the engine reports no
			// change.
			if (TSClientEngine.CheckLocalDiscovery() || m_bInit)
			{
				// Get the context for UI commands
				m_bInit = false;
				final Activity activity = m_pControllersView.GetActivity();
				final Context appContext = activity.getApplicationContext();
				
				// Update the list on the UI thread
				activity.runOnUiThread(new Runnable() {
					public void run() 
					{						
						m_pList.Content().FlagAllSystems();
						int iN = TSClientEngine.NLocalDiscovery();
						for (int i=0; i<iN; i++)
						{
							String sName = TSClientEngine.LocalDiscoverySystem(i);
							
							Prefs prefs = m_pControllersView.GetPrefs();
							boolean bAlreadyDefined = false;
							// The loop ends at the first definition whose text equals the
							// discovered name.
							for (int j=0; j<prefs.NControllerDef()&& !bAlreadyDefined; j++)
							{
								if (prefs.ControllerDefs(j).toString().equals(sName)) 
									bAlreadyDefined = true;
							}

							m_pList.Content().EnsureSystem(appContext, sName, m_pDefView, bAlreadyDefined);
						}
						System.out.println("Updated List");
						m_pList.Content().RemoveFlaggedSystems();
						m_pList.invalidate();
						// Layout is requested on both views so that a changed row count resizes
						// the content and the scroll range.
						requestLayout();
						m_pList.requestLayout();
						forceLayout();
					}
				});
			}
		}
	}
}
