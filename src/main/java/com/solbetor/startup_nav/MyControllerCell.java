/*
 * One row of the controller list, showing a ControllerDef's name and status over an invisible
 * full-size Button, with an edit button that slides in from the right. UpdateStatus re-reads the
 * definition's state and picks background and text colours by GConnectActivity.s_iApplicationType.
 * UpdateData and ResetState clear the connection state before calling it. SetEditMode animates
 * between status text and edit button, and edit-button clicks go to MainEntryView.OnEditCell.
 * Error text can be gathered and sent through an email chooser.
 */
package com.solbetor.startup_nav;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solbetor.GConnectActivity;
import com.solbetor.R;
import com.solbetor.geometry.RectI;

public class MyControllerCell extends ViewGroup implements android.view.View.OnClickListener {

	public MyControllerCell(Context context, ControllerDef pDef, MainEntryView main) {
		super(context);
		m_pLabel = null;
		m_pStatus = null;
		m_bFlag = false;
		m_bHaveTouch = false;
		m_pDef = null;
		m_pMain = null;
		m_pEditButton = null;
		m_bEditMode = false;
		m_pThisButton = null;
		m_szErrorReport = null;
		m_pMain = main;
		m_pThisButton = new Button(context);
		// Fully transparent, yet laid out over the whole cell and enabled outside edit mode, so it
		// takes taps on the row.
		m_pThisButton.setAlpha(0F);
		addView(m_pThisButton);
		m_pDef = pDef;
		m_pLabel = new TextView(context);
		m_pLabel.setSingleLine();
		if(pDef.AnySystem())
			m_pLabel.setText("Local System");
		else
			m_pLabel.setText(pDef.toString());
		m_pLabel.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Large);
		// -1 is opaque white.
		m_pLabel.setTextColor(-1);
		// 16 is Gravity.CENTER_VERTICAL.
		m_pLabel.setGravity(16);
		addView(m_pLabel);
		m_pStatus = new TextView(context);
		m_pStatus.setSingleLine();
		m_pStatus.setText(pDef.toString());
		m_pStatus.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
		m_pStatus.setTextColor(-1);
		// 5 is Gravity.RIGHT.
		m_pStatus.setGravity(5);
		addView(m_pStatus);
		if(GConnectActivity.s_iApplicationType == 1) {
			m_pLabel.setShadowLayer(6F, 3F, 3F, 0xff000000);
			m_pStatus.setShadowLayer(6F, 3F, 3F, 0xff000000);
		}
		int iBitmapId = R.drawable.edit_button;
		if(GConnectActivity.s_iApplicationType == 1)
			iBitmapId = R.drawable.niles_edit_button;
		m_pEditButton = new ImageButton(context);
		m_pEditButton.setImageResource(iBitmapId);
		m_pEditButton.setScaleType(ImageView.ScaleType.FIT_XY);
		m_pEditButton.setAdjustViewBounds(true);
		m_pEditButton.setPadding(0, 0, 0, 0);
		m_pEditButton.setBackgroundResource(0);
		addView(m_pEditButton);
		m_pEditButton.setOnClickListener(this);
		// Starts hidden; onLayout also shifts it right while edit mode is off.
		m_pEditButton.setAlpha(0F);

		// Replaces the definition name placed in m_pStatus above with the real status and colours.
		UpdateStatus();

		setClickable(true);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		m_pLabel.measure(widthMeasureSpec, heightMeasureSpec);
		m_pStatus.measure(widthMeasureSpec, heightMeasureSpec);
		m_pEditButton.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		RectI rc = new RectI(0, 0, r - l, b - t);
		MyControllersView.Layout(m_pThisButton, rc);
		int trans = m_pMain.m_pControllersView.ButtonSize();
		RectI rc2 = new RectI(rc);
		rc2 = rc2.BreakOffRight(trans);
		// The rectangle from BreakOffRight(trans) is shrunk by 4 on each side: the origin moves in
		// 4 and both sizes lose 8.
		rc2.m_iX += 4;
		rc2.m_iY += 4;
		rc2.m_iDX -= 8;
		rc2.m_iDY -= 8;
		MyControllersView.Layout(m_pEditButton, rc2);
		// Trims half the cell height from each end before placing status and label, e.g. 40 pixels
		// off each side of an 80-pixel-tall cell.
		rc.BreakOffLeft(rc.m_iDY / 2);
		rc.BreakOffRight(rc.m_iDY / 2);
		rc2 = new RectI(rc);
		rc2 = rc2.BreakOffBottom(m_pStatus.getMeasuredHeight());
		MyControllersView.Layout(m_pStatus, rc2);
		// Centres the label vertically at its measured height.
		rc.CenterDownToY(m_pLabel.getMeasuredHeight());
		MyControllersView.Layout(m_pLabel, rc);
		// Offset that parks the hidden edit button off to the right: a button size of 64 gives 64
		// + 8 = 72.
		int lf = trans + trans / 8;
		View pSecond = m_pStatus;
		// Re-applies the current mode after every layout so a relayout keeps the animated state;
		// in edit mode the button's translation stays where the animation left it.
		if(m_bEditMode) {
			pSecond.setAlpha(0F);
		} else {
			pSecond.setAlpha(1F);
			m_pEditButton.setTranslationX(lf);
		}
	}

	/**
	 * A repeat call with the current mode returns early, so no animation restarts. Entering edit
	 * mode fades the edit button in at its laid-out spot and hides the status. Leaving reverses
	 * both over 250 ms. The row button is disabled while editing.
	 */
	public void SetEditMode(boolean bEditMode) {
		if(bEditMode == m_bEditMode)
			return;
		ObjectAnimator a[] = new ObjectAnimator[3];
		int trans = m_pMain.m_pControllersView.ButtonSize();
		int lf = trans + trans / 8;
		if(bEditMode) {
			a[0] = ObjectAnimator.ofFloat(m_pEditButton, "alpha", new float[] {
				1.0F
			});
			a[1] = ObjectAnimator.ofFloat(m_pEditButton, "translationX", new float[] {
				0
			});
			a[2] = ObjectAnimator.ofFloat(m_pStatus, "alpha", new float[] {
				0
			});
			m_pThisButton.setEnabled(false);
		} else {
			a[0] = ObjectAnimator.ofFloat(m_pEditButton, "alpha", new float[] {
				0
			});
			a[1] = ObjectAnimator.ofFloat(m_pEditButton, "translationX", new float[] {
				lf
			});
			a[2] = ObjectAnimator.ofFloat(m_pStatus, "alpha", new float[] {
				1.0F
			});
			m_pThisButton.setEnabled(true);
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(a);
		set.setDuration(250L);
		set.start();
		m_bEditMode = bEditMode;
	}

	/**
	 * Marks the entry not local and remote state 0, then redraws; the error counter is left as is.
	 */
	public void ResetState() {
		m_pDef.SetLocal(-1);
		m_pDef.SetRemote(0);
		UpdateStatus();
	}

	public ControllerDef Def() {
		return m_pDef;
	}

	void SetFlag(boolean bFlag) {
		m_bFlag = bFlag;
	}

	boolean GetFlag() {
		return m_bFlag;
	}

	String GetSystemName() {
		String sMasterName = m_pLabel.getText().toString();
		return sMasterName;
	}

	void Deselect() {
		setBackgroundColor(0);
		m_bHaveTouch = false;
	}

	/**
	 * Unlike ResetState, this also clears the error counter and refreshes the label from the
	 * definition.
	 */
	public void UpdateData() {
		if(m_pDef.AnySystem())
			m_pLabel.setText(m_pDef.LocalName());
		else
			m_pLabel.setText(m_pDef.toString());
		m_pDef.ErrorCounter(0);
		m_pDef.SetRemote(0);
		m_pDef.SetLocal(-1);
		UpdateStatus();
	}

	/**
	 * Error state overrides everything else. Otherwise the background shows connecting, and the
	 * status colour separates online-and-connecting, online and offline.
	 */
	public void UpdateStatus() {
		m_pStatus.setText(m_pDef.State());
		if(m_pDef.AnySystem())
			m_pLabel.setText(m_pDef.LocalName());
		if(m_pDef.IsErrorState()) {
			setBackgroundColor(ErrorColor());
			m_pStatus.setTextColor(ErrorTextColor());
		} else {
			if(m_pDef.IsConnecting())
				setBackgroundColor(ConnectingColor());
			else
				setBackgroundColor(0);
			if(m_pDef.IsOnline()) {
				if(m_pDef.IsConnecting())
					m_pStatus.setTextColor(OnLineTextColor2());
				else
					m_pStatus.setTextColor(OnLineTextColor1());
			} else {
				m_pStatus.setTextColor(OffLineTextColor());
			}
		}
	}

	public void onClick(View arg0) {
		// Only the edit button registers this listener, so other sources are ignored.
		if(arg0 == m_pEditButton)
			m_pMain.OnEditCell(this);
	}

	protected int ErrorColor() {
		// Application types 0 to 4 get a semi-transparent dark red; any other type gets opaque
		// red.
		switch(GConnectActivity.s_iApplicationType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			return 0x80800000;

		default:
			return 0xffff0000;
		}
	}

	protected int ErrorTextColor() {
		switch(GConnectActivity.s_iApplicationType) {
		default:
			return 0xffff9090;
		}
	}

	protected int ConnectingColor() {
		switch(GConnectActivity.s_iApplicationType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			return 0xd0000060;

		default:
			return 0xd0006000;
		}
	}

	protected int OnLineTextColor1() {
		switch(GConnectActivity.s_iApplicationType) {
		case 0:
		case 2:
		case 3:
		case 4:
		default:
			return 0xff8080ff;

		case 1:
			return 0xfff0f0ff;
		}
	}

	protected int OnLineTextColor2() {
		switch(GConnectActivity.s_iApplicationType) {
		default:
			return 0xff8080ff;
		}
	}

	protected int OffLineTextColor() {
		switch(GConnectActivity.s_iApplicationType) {
		case 0:
		case 2:
		case 3:
		case 4:
		default:
			return 0xff909090;

		case 1:
			return -1;
		}
	}

	public void AppendErrorReport(String szErrorReport) {
		// Reports are joined with newlines until sent or reset.
		if(m_szErrorReport == null) {
			m_szErrorReport = szErrorReport;
		} else {
			m_szErrorReport += "\n";
			m_szErrorReport += szErrorReport;
		}
	}

	public void SendErrorReport(Activity pActivity) {
		// Does nothing without a pending report. The report is cleared once the chooser starts or
		// fails, so each text is offered once.
		if(m_szErrorReport == null)
			return;
		String recipients[] = {
			"errors@support.example"
		};
		String ccs[] = {
			""
		};
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setData(Uri.parse("mailto:"));
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.EMAIL", recipients);
		intent.putExtra("android.intent.extra.CC", ccs);
		intent.putExtra("android.intent.extra.SUBJECT", "Connection Error g!Mobile 8");
		intent.putExtra("android.intent.extra.TEXT", m_szErrorReport);
		try {
			pActivity.startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch(ActivityNotFoundException ex) {
			// 0 is Toast.LENGTH_SHORT.
			Toast.makeText(pActivity, "There is no email client installed.", 0).show();
		}
		m_szErrorReport = null;
	}

	public void ResetErrorReport() {
		m_szErrorReport = null;
	}

	TextView m_pLabel;
	TextView m_pStatus;
	boolean m_bFlag;
	boolean m_bHaveTouch;
	ControllerDef m_pDef;
	MainEntryView m_pMain;
	ImageButton m_pEditButton;
	boolean m_bEditMode;
	public Button m_pThisButton;
	protected String m_szErrorReport;
}
