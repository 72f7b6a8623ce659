/*
 * Keeps one controller's name, password, flag bits, local-network index and remote reachability,
 * and turns them into a status line. State() picks, in order, any connection text, then local
 * presence, then the remote online or offline state, and otherwise shows searching. SetLocal and
 * SetRemote update that state and return true only when the status shown would change, so callers
 * can refresh on that result.
 */
package baseapp.startup_nav;

public class ControllerDef 
{
	private String m_szName;
    private String m_szPassword;
    private int  m_iFlags;
    private String m_szState;
    private String m_szConnectionText;
    private int  m_iLocalIndex;
    private String    m_szLocalName;
	/**
	 * Starts null, which State() shows as searching; SetRemote replaces it on its first call,
	 * since no mapped value equals null.
	 */
	private REMOTE_STATE m_eRemoteState;
	/**
	 * Set whenever an online report arrives, and zero until then.
	 */
	private long   m_lRemoteQueryTime;
    private String    m_szUserPassword;
    
    private int  m_iErrorCounter;
    
    /**
     * Bit masks combined in m_iFlags; the setters below toggle one bit and leave the others as
     * they are.
     */
    public static final int FLAG_HAVE_PASSWORD   = 0x01;
    public static final int FLAG_AUTO_CONNECT    = 0x02;
    public static final int FLAG_ANY_SYSTEM      = 0x04;
    
    public enum REMOTE_STATE 
    {
        REMOTE_STATE_UNKNOWN, REMOTE_STATE_ONLINE, REMOTE_STATE_OFFLINE
    }
    
    public ControllerDef(String szName, String szPassword, int iFlags)
    {
        m_szName       = szName;
        m_szPassword   = szPassword;
        m_szState      = "Offline";
        m_szConnectionText =  "";	
        // -1 means not found on the local network; any value from zero up counts as local and
        // online.
        m_iLocalIndex = -1;
        m_iFlags = iFlags;
    }

    public boolean IsRemote()
    {
        return (RemoteState() == REMOTE_STATE.REMOTE_STATE_ONLINE);
    }
    
    public boolean IsOnline()
    {
        // Local presence wins over the remote state, so a controller found locally is online
        // whatever SetRemote last reported.
        if (m_iLocalIndex >= 0) 
        {
            return true;
        }

        return (RemoteState() == REMOTE_STATE.REMOTE_STATE_ONLINE);
    }

    public boolean IsConnecting()
    {
        if (m_szConnectionText == null) 
        {
            return false;
        }
        
        return !m_szConnectionText.isEmpty();
    }

    public String State()
    {
        // Connection text set by SetConnectionText overrides every other status while it is
        // non-empty.
        if (m_szConnectionText != null && !m_szConnectionText.isEmpty()) 
        {
            return m_szConnectionText;
        }

        if (m_iLocalIndex >= 0) 
        {
            return "Online Local Network";
        }
         
        if (RemoteState() == REMOTE_STATE.REMOTE_STATE_ONLINE) 
        {
            return "Online Remote";
        }

        if (RemoteState() == REMOTE_STATE.REMOTE_STATE_OFFLINE) 
        {
            return "Offline";
        }
        
        return "Searching...";
    }
   
    public boolean SetLocal(String szLocalName, int iLocalIndex)
    {
        boolean bChanged = false;
        
        if (szLocalName == null) 
        {
            // A null name is stored as this literal text, so later null arguments compare equal
            // and are not reported as changes.
            szLocalName = "Unknown";
        }

        if (!szLocalName.equals(m_szLocalName))
        {
            m_szLocalName = szLocalName;
            bChanged = true;
        }

        if (iLocalIndex < 0 && m_iLocalIndex < 0) 
        {
            return bChanged;
        }

        // Moving between two non-negative indexes, for example 3 to 5, updates the index but
        // counts as no change because the status stays local; only crossing between -1 and a valid
        // index returns true.
        if ((iLocalIndex >= 0) && (m_iLocalIndex >= 0)) 
        {
            m_iLocalIndex = iLocalIndex;
            return bChanged;
        }

        m_iLocalIndex = iLocalIndex;
        return true; // something changed
    }

    public boolean SetRemote(int iState)
    {
        // Codes other than 1 and 2 map to unknown.
        REMOTE_STATE eNewState = REMOTE_STATE.REMOTE_STATE_UNKNOWN;

        switch (iState) 
        {
        case 0x01:
            eNewState = REMOTE_STATE.REMOTE_STATE_ONLINE;
            break;
        case 0x02:
            eNewState =  REMOTE_STATE.REMOTE_STATE_OFFLINE;
            break;
        }

        if (eNewState == REMOTE_STATE.REMOTE_STATE_ONLINE) 
        {
            // Refreshed on every online report, even when the state did not change, so
            // RemoteQueryTime measures time since the latest one.
            m_lRemoteQueryTime = System.currentTimeMillis();
        }

        if (eNewState == m_eRemoteState) 
        {
            return false;
        }

        m_eRemoteState = eNewState;

        // A new remote state is reported only when the controller is not local, since State()
        // shows local presence first.
        return (m_iLocalIndex < 0); // something changed
    }

    public long RemoteQueryTime()
    {
        // Milliseconds since the last online report; before any report this equals the current
        // epoch time, a very large value.
        return (System.currentTimeMillis() - m_lRemoteQueryTime);
    }


    public void AnySystem(boolean bSet)
    {
        if (bSet) 
        {
            m_iFlags |= FLAG_ANY_SYSTEM;
        }
	else 
        {
            m_iFlags &= ~FLAG_ANY_SYSTEM;
        }
    }

    public boolean AnySystem()
    {
        return ((m_iFlags & FLAG_ANY_SYSTEM) != 0);
    }

    public void AutoConnect(boolean bSet)
    {
        if (bSet) 
        {
            m_iFlags |= FLAG_AUTO_CONNECT;
        } 
        else 
        {
            m_iFlags &= ~FLAG_AUTO_CONNECT;
        }
    }

    public boolean AutoConnect()
    {
        return ((m_iFlags & FLAG_AUTO_CONNECT) != 0);
    }
        
    public int ErrorCounter()
    {
        return m_iErrorCounter;
    }
    
    public void ErrorCounter(int iCounter)
    {
        m_iErrorCounter = iCounter;
    }
    
    public int Flags()
    {
        return m_iFlags;
    }
    
    public void Flags(int iFlags)
    {
        m_iFlags = iFlags;
    }
    
    public String GetUserPassword()
    {
        return m_szUserPassword;
    }

    public boolean HavePassword()
    {
        return ((m_iFlags & FLAG_HAVE_PASSWORD) != 0);
    }
    
    public boolean IsErrorState()
    {
        return (m_iErrorCounter > 0);
    }

    public boolean IsLocal()
    {
        return (m_iLocalIndex >= 0);
    }
    
    public int LocalIndex()
    {
        return m_iLocalIndex;
    }
    
    public String LocalName()
    {
        if (m_szLocalName == null) 
        {
            return "Searching Local Network...";
        }

        return m_szLocalName;
    }
    
    public String Password()
    {
        return m_szPassword;
    }

    public REMOTE_STATE RemoteState()
    {
        return m_eRemoteState;
    }

    public void Reset() 
    {
        m_szName = "";
        m_szPassword = "";
        // Clears only the password bit; the other flags, remote state, error counter and user
        // password survive a reset.
        m_iFlags &= ~FLAG_HAVE_PASSWORD;
        m_szState = "";
        m_szConnectionText = "";
        m_iLocalIndex = -1;
    }

    public void ResetPassword() 
    {
        m_szPassword = "";
        m_iFlags &=  ~FLAG_HAVE_PASSWORD;
    }

    public void SetConnectionText(String szText)
    {
        m_szConnectionText = szText;
    }

    public boolean SetLocal(int iLocalIndex) 
    {
        if (iLocalIndex < 0 && m_iLocalIndex < 0) 
        {
            return false;
        }

        if (iLocalIndex >= 0 && m_iLocalIndex >= 0) 
        {
            m_iLocalIndex = iLocalIndex;
            return false;
        }

        m_iLocalIndex = iLocalIndex;
        return true; // something changed
    }

    public void SetName(String szName)
    {
        m_szName = szName;
    }

    public void SetPassword(String szPassword)
    {
        m_szPassword = szPassword;
        m_iFlags |= FLAG_HAVE_PASSWORD;
    }

    public void SetUserPassword(String szUserPassword) 
    {
        m_szUserPassword = szUserPassword;
    }
   
    @Override
    public String toString()
    {
        return m_szName;
    }
}
