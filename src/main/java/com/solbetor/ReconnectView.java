/*
 * Shows a centered status line and a spinning progress bar while a background thread tries to
 * restore the controller link. The constructor builds both child views, and onLayout measures and
 * places them on every pass. BeginReconnect starts a thread named Reconnect that runs
 * ReconnectTask. A zero result from HLCommunicationServer reconnect hands control to the
 * activity's onLoginSucceeded. Any other result clears the stored controller location, starts
 * GConnectActivity and finishes the current activity.
 */
package com.solbetor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.geometry.RectI;

public class ReconnectView extends ViewGroup {
	TextView m_pStatus = null;
	ProgressBar m_pProgress = null;

	// -----------------------------------------------------------------------------
	// ReconnectView class
	// This is a view to take the place of the current view in the event of a
	// communication loss with the controller. It indicates that the app is
	// attempting to reconnect and continues as after a login upon
	// re-establishment of communications.

	GConnectActivity m_pActivity = null;

	public ReconnectView(Context ctx, GConnectActivity pActivity) {
		super(ctx);

		m_pActivity = pActivity;

		m_pStatus = new TextView(ctx);

		m_pProgress = new ProgressBar(ctx);

		m_pStatus.setGravity(android.view.Gravity.CENTER);

		m_pStatus.setTextAppearance(ctx,
				android.R.style.TextAppearance_Medium);

		m_pStatus.setText("Reconnecting, please wait...");

		m_pProgress.setIndeterminate(true);
		m_pProgress.setVisibility(View.VISIBLE);

		addView(m_pStatus); // Add the text view
		addView(m_pProgress); // Add the progress bar
	}

	// -----------------------------------------------------------------------------
	// onLayout
	//
	// Centers the status text and places the progress bar below it

	@Override
	protected void onLayout(boolean bChanged, int iX, int iY, int iDX, int iDY) {

		// A bare 500 has no mode bits set, so each child gets an UNSPECIFIED MeasureSpec and
		// reports its natural size.
		m_pStatus.measure(500, 500);
		m_pProgress.measure(500, 500);

		int iDYStatus = m_pStatus.getMeasuredHeight();
		// The framework passes right and bottom edges here, and they are used as width and height,
		// which match only while this view's left and top are zero. The status row spans the full
		// width and is centered vertically: height 800 with text 40 tall gives top 380.
		RectI rStatus = new RectI(0, iDY / 2 - iDYStatus / 2, iDX, iDYStatus);

		int iDXProg = m_pProgress.getMeasuredWidth();
		int iDYProg = m_pProgress.getMeasuredHeight();

		// The bar is centered horizontally, with its middle at three quarters of the height: width
		// 480, height 800 and a 48 by 48 bar give left 216, top 576.
		RectI rProgress = new RectI(iDX / 2 - iDXProg / 2, iDY * 3 / 4 - iDYProg
				/ 2, iDXProg, iDYProg);

		SetPosition(m_pProgress, rProgress);
		SetPosition(m_pStatus, rStatus);

		m_pStatus.setHeight(iDYStatus);
		m_pStatus.setWidth(rStatus.m_iDX);
	}

	protected void SetPositionCenter(View pViewToSet, int iXC, int iYC, int iDX,
			int iDY) {
		pViewToSet.layout(iXC - iDX / 2, iYC - iDY / 2, iXC - iDX / 2 + iDX, iYC
				- iDY / 2 + iDY);
	}

	/**
	 * RectI holds position plus width and height, so the right and bottom edges are formed by
	 * adding the sizes.
	 */
	protected void SetPosition(View pViewToSet, RectI rect) {
		pViewToSet.layout(rect.m_iX, rect.m_iY, rect.m_iX
				+ rect.m_iDX, rect.m_iY + rect.m_iDY);
	}

	public void BeginReconnect() {
		ReconnectTask MyTask = new ReconnectTask();

		Thread MyThread = new Thread(MyTask, "Reconnect");
		MyThread.start();
	}

	public class ReconnectTask implements Runnable {
		@Override
		public void run() {

			// This runs on the Reconnect thread, so onLoginSucceeded and the activity calls below
			// are made off the UI thread.
			if (0 == HLCommunicationServer.instance().reconnect(m_pActivity
					.getApplicationContext())) {
				// reconnect succeeded
				System.out.println("Reconnect Success");

				m_pActivity.onLoginSucceeded();
			}
			else {
				// reconnect failed: forget the controller location and start over
				HLCommunicationServer.instance().resetControllerLocation(m_pActivity);

				// Show the enter Gateway activity
				Intent myIntent = new Intent(m_pActivity,
						GConnectActivity.class);
				// The new activity is started before finish so the app still has a screen to show
				// once this one closes.
				m_pActivity.startActivityForResult(myIntent, 0);

				m_pActivity.finish();
			}
		}
	}
}
