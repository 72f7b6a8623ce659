/*
 * Controls screen backlight and brightness through static methods that forward to the shared
 * g_pInstance when one exists, and otherwise call TSClientEngine.SetBacklightPower directly or do
 * nothing. The instance tracks whether the screen is on in m_bScreenOn. The last nonzero level is
 * kept in GConnectActivity.m_iScreenLevel, so turning the screen back on restores it.
 */
package baseapp.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import baseapp.GViewerActivity;
import baseapp.graphics.TSClientEngine;

import com.solbetor.GConnectActivity;

public class ScreenManager
{
  /**
   * Every static method reads this; while it is null, each one takes its direct fallback path.
   */
  public static ScreenManager g_pInstance = null;

  protected PowerManager m_pPowerManager;
  protected boolean m_bScreenOn = true;

  public ScreenManager(PowerManager pPM)
  {
    m_pPowerManager = pPM;

    // On IsTPx devices the stored screen level goes to the backlight as soon as the manager is
    // built.
    if (GConnectActivity.IsTPx())
        TSClientEngine.SetBacklightPower(GConnectActivity.m_iScreenLevel, GConnectActivity.s_iPlatformType);
  }

  public static void SetScreenState(int value, Context pContext)
  {
    if (g_pInstance == null)
    {
      // Without an instance only platform type 2 acts; any other type leaves the screen untouched.
      switch (GConnectActivity.s_iPlatformType)
      {
        case 2:
          if (value == 0)
            TSClientEngine.SetBacklightPower(0, GConnectActivity.s_iPlatformType);
          else
            TSClientEngine.SetBacklightPower(GConnectActivity.m_iScreenLevel, GConnectActivity.s_iPlatformType);
          break;
      }
    }
    else
      g_pInstance.InstanceSetScreenState(value, pContext, false);
  }

  public static void SetScreenLevel(int value, Context pContext)
  {
    int iConvertedLevel = value;
    // A level of -1 becomes 128 before use, on both the direct path and the instance path.
    if (value == -1)
      iConvertedLevel = 128;

    if (g_pInstance == null)
      TSClientEngine.SetBacklightPower(iConvertedLevel, GConnectActivity.s_iPlatformType);
    else
      g_pInstance.InstanceSetScreenLevel(iConvertedLevel, pContext, false);
  }

  public static void EnsureScreenOn(Context pContext)
  {
    if (g_pInstance == null)
      return;

    g_pInstance.InstanceEnsureScreenOn(pContext);
  }

  public static void EnsureScreenOn()
  {
    if (g_pInstance == null)
        return;
    g_pInstance.InstanceEnsureScreenOn();
  }

  public static boolean IsScreenOff()
  {
    if (g_pInstance == null)
      return false;

    return g_pInstance.InstanceIsScreenOff();
  }

  public static void OnPowerStateChanged(boolean bConnected)
  {
    if (g_pInstance == null)
      return;

    g_pInstance.InstanceOnPowerStateChanged(bConnected);
  }

  /**
   * Empty here, as are the power-state and viewer-stop hooks; subclasses can override them.
   */
  public void InstanceSetScreenOff()
  {
  }

  public static void OnViewerStop()
  {
    if (g_pInstance == null)
      return;

    g_pInstance.InstanceOnViewerStop();
  }

  protected void InstanceSetScreenState(int value, Context pContext, boolean bWakeupLock)
  {
    // Zero blanks the backlight; any other value turns it on at the stored level, not at value
    // itself.
    if (value == 0) {
      m_bScreenOn = false;
      TSClientEngine.SetBacklightPower(0, GConnectActivity.s_iPlatformType);
    }
    else {
      m_bScreenOn = true;
      TSClientEngine.SetBacklightPower(GConnectActivity.m_iScreenLevel, GConnectActivity.s_iPlatformType);
    }
  }

  protected void InstanceSetScreenLevel(int value, Context pContext, boolean bWakeupLock)
  {
    // This platform writes the system brightness setting and needs the viewer activity and its
    // window; m_bScreenOn and the stored level stay unchanged here.
    if (GConnectActivity.s_iPlatformType == 5)
    {
      if (GViewerActivity.g_pInstance == null)
        return;

      ContentResolver cResolver = GViewerActivity.g_pInstance.getContentResolver();
      if (GViewerActivity.g_pInstance.getWindow() == null)
        return;

      // Example: level 50 becomes 50*255/100 = 127; a failed write only prints the stack trace.
      try
      {
        // Level is a percentage, system brightness is 0..255
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, value*255/100);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      TSClientEngine.SetBacklightPower(value, GConnectActivity.s_iPlatformType);
      if (value == 0)
        m_bScreenOn = false;
      else
      {
        m_bScreenOn = true;
        // Keeping the nonzero level lets InstanceSetScreenState restore it after the screen is
        // blanked.
        GConnectActivity.m_iScreenLevel = value;
      }
    }
  }

  protected void InstanceEnsureScreenOn()
  {
    // When the screen is off, GViewerActivity.g_pInstance must be non-null, since its application
    // context is read.
    if (m_bScreenOn == true)
      return;

    InstanceSetScreenState(1, GViewerActivity.g_pInstance.getApplicationContext(), false);
  }

  protected void InstanceEnsureScreenOn(Context pContext)
  {
    InstanceEnsureScreenOn();
  }

  public boolean InstanceIsScreenOff()
  {
    return !m_bScreenOn;
  }

  public void InstanceOnPowerStateChanged(boolean bConnected)
  {
  }

  public void InstanceOnViewerStop()
  {
  }

}
