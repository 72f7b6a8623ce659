/*
 * Tracks whether the screen is on and sends backlight changes to TSClientEngine along with the
 * platform type. Each static entry point delegates to g_pInstance when it is set and otherwise
 * calls the engine directly. EnsureScreenOn is the only path that also notifies the peer, and only
 * when the tracked state says the screen is off.
 */
package com.solbetor.controller;

import android.os.PowerManager;

import com.solbetor.GConnectActivity;
import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.HLMessage;
import com.solbetor.graphics.TSClientEngine;

public class ScreenManager
{
	/**
	 * The constructor does not assign g_pInstance. On IsTPx platforms it applies the saved screen
	 * level at creation.
	 */
	public ScreenManager(PowerManager pPowerManager)
	{
		m_pPowerManager = pPowerManager;
		if(GConnectActivity.IsTPx())
		{
			TSClientEngine.SetBacklightPower(GConnectActivity.m_iScreenLevel, GConnectActivity.s_iPlatformType);
		}
	}
	
	public static void SetScreenState(int iState)
	{
		if(g_pInstance == null)
		{
			// With no instance, only platform type 2 reacts to a state change; any other platform
			// type ignores it.
			if(GConnectActivity.s_iPlatformType == 2)
			{
				if(iState == 0)
				{
					TSClientEngine.SetBacklightPower(0, GConnectActivity.s_iPlatformType);
				}
				else
				{
					TSClientEngine.SetBacklightPower(GConnectActivity.m_iScreenLevel, GConnectActivity.s_iPlatformType);
				}
			}
			return;
		}
		g_pInstance.InstanceSetScreenState( iState ) ;
	}

	protected void InstanceSetScreenState( int iState )
	{
		if(iState == 0)
		{
			m_bScreenOn = false;
			TSClientEngine.SetBacklightPower(0, GConnectActivity.s_iPlatformType);
		}
		else
		{
			m_bScreenOn = true;
			TSClientEngine.SetBacklightPower(GConnectActivity.m_iScreenLevel, GConnectActivity.s_iPlatformType);
		}
	}
	
	public static void SetScreenLevel(int iParam)
	{
		// -1 maps to level 128.
		if(iParam == -1) iParam = 128;
		if(g_pInstance == null)
		{
			TSClientEngine.SetBacklightPower(iParam, GConnectActivity.s_iPlatformType);
			return;
		}
		g_pInstance.InstanceSetScreenLevel(iParam);
	}
	protected void InstanceSetScreenLevel( int iParam )
	{
		TSClientEngine.SetBacklightPower(iParam, GConnectActivity.s_iPlatformType);
		// Level 0 marks the screen off but keeps the last nonzero level. For example, after 200
		// and then 0, SetScreenState(1) restores 200.
		if(iParam == 0)
		{
			m_bScreenOn = false;
		}
		else
		{
			m_bScreenOn = true;
			GConnectActivity.m_iScreenLevel = iParam;
		}
	}

	public static void EnsureScreenOn( )
	{
		if(g_pInstance== null) return;
		g_pInstance.InstanceEnsureScreenOn();
	}
	protected void InstanceEnsureScreenOn( )
	{
		// Does nothing if the screen is tracked as on. Otherwise it restores the backlight and
		// sends a message carrying 1.
		if(m_bScreenOn) return;
		InstanceSetScreenState(1);
		HLMessage pMessage = new HLMessage((short) 0, (short) 20210);
		pMessage.putInt(1);
		HLCommunicationServer.instance().sendMessage(pMessage);
	}
	
	public static boolean IsScreenOff()
	{
		if(g_pInstance==null) return false;
		return g_pInstance.InstanceIsScreenOff();
	}
	public boolean InstanceIsScreenOff()
	{
		return m_bScreenOn? false:true;
	}
	
	protected PowerManager m_pPowerManager = null;
	/**
	 * Starts as on, so IsScreenOff reports false until a state or level of 0 is applied.
	 */
	protected boolean m_bScreenOn = true;

	public static ScreenManager g_pInstance = null;
}
