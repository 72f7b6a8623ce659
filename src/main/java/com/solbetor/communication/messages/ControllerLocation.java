/*
 * Holds where a controller can be reached: an address, a port and a display name. The address
 * comes from explicit values, a parsed discovery reply, or a host name resolved while
 * constructing. createCommunicationSocket then opens a TCP connection to that address and port.
 */
package com.solbetor.communication.messages;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ControllerLocation {

    /**
     * This marker has a null address and name and port 0, so AddressString on it throws
     * NullPointerException.
     */
    public static final ControllerLocation NO_SUCH_CONTROLLER = new ControllerLocation(null, null, 0);

    private InetAddress m_pServerAddress;
    private int m_iPort;
    private String m_sName;

    public ControllerLocation(InetAddress pAddres, String pName, int iPort) {
        m_pServerAddress = pAddres;
        m_iPort = iPort;
        m_sName = pName;
    }
    
    public String AddressString(){
    	return m_pServerAddress.getHostAddress();
    }

    public ControllerLocation(UDP_DiscoverPacket_RX discoveryResponse) {
        this.m_pServerAddress = discoveryResponse.getIpAddress();
        this.m_iPort = discoveryResponse.getPort();
        this.m_sName = discoveryResponse.getGatewayName();
    }
    
    /**
     * The lookup can block on DNS. If it fails, the stack trace is printed, the address stays null
     * and the name keeps the given text.
     */
    public ControllerLocation(String pName, int iPort){
    	InetAddress pAddres = null;
    	
    	try {
			pAddres = InetAddress.getByName(pName);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
    	
    	this.m_pServerAddress = pAddres;
        this.m_iPort = iPort;
        this.m_sName = pName;
    }

    public Socket createCommunicationSocket() throws IOException {
        return new Socket(m_pServerAddress, m_iPort);
    }

    public String getName() {
        return m_sName;
    }

    public int getPort() {
        return m_iPort;
    }
}
