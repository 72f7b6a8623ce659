/*
 * Parses a UDP discovery reply entirely in the constructor. It reads a message ID int at 0 that
 * must be 2, an IPv4 address in bytes 4 to 7, a port short at 8, the type at 10, the subtype at 11
 * and a name from 12. The reply is marked valid only when the subtype fits the application type
 * and the type is 1, 6 or 7. Any early return leaves isValid false, with only some fields filled.
 */
package com.solbetor.communication.messages;

import com.solbetor.GConnectActivity;
import baseapp.system.ByteHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class UDP_DiscoverPacket_RX {

    private static final int HC_EXTENDER = 0x00000010;
    private static final int HC_VALIANT = 0x00000020;

    private InetAddress ipAddress;
    private short port;
    private byte gatewayType;
    private byte gatewaySubType;
    private String gatewayName;
    private boolean m_bValid = false;
    
    public UDP_DiscoverPacket_RX(byte[] data) {

        int iMSGID = ByteHelper.getIntFromByteArrayLittleEndian(data, 0);
        if (iMSGID != 2)
        	return;

        byte[] temp = new byte[4];
        int i;

        for(i = 4; i < 8; i++){
        	temp[i - 4] = data[i];
        }

		try {
			// Four raw bytes give an IPv4 address with no name lookup.
			ipAddress = InetAddress.getByAddress(temp);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

        this.port = ByteHelper.getShortFromByteArrayAsLittleEndian(data, 8);

        this.gatewayType = data[10];
        this.gatewaySubType = data[11];
        
        // extenders are never accepted; valiant gateways only for application
        // type 2, all others only for application type 1
        if( (this.gatewaySubType & HC_EXTENDER) != 0x00000000)
        	return;

        if((this.gatewaySubType & HC_VALIANT) != 0x00000000){
        	if(GConnectActivity.s_iApplicationType != 2)
        		return;
        }
        else{
        	if(GConnectActivity.s_iApplicationType != 1)
        		return;
        }

        switch (this.gatewayType) {
            case 1:
            case 6:
            case 7:
                // The name field holds at most 28 bytes from offset 12.
                int length = 28;

                // the name ends at the first zero byte
                i = 0;
	            // Testing starts at offset 13, and the first zero ends the loop: "ABC" then 0
	            // gives length 3. With no zero, the loop reads through offset 40, so the packet
	            // needs 41 bytes.
	            while (i < length) {
	                i++;
	                if (data[i+12] == 0) {
	                    length = i;
	                }
	            }
                
                char[] charTemp = new char[length];
                
                for(i = 0; i < length; i++){
                	// Each byte is cast straight to char, so bytes above 0x7F become chars from
                	// 0xFF80 up.
                	charTemp[i] = (char) data[i + 12];
                }
                
                gatewayName = String.valueOf(charTemp);

                // Only this branch marks the reply valid. Other gateway types leave it false.
                m_bValid = true;
                break;
        }
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public short getPort() {
        return port;
    }

    public byte getGatewayType() {
        return gatewayType;
    }

    public byte getGatewaySubType() {
        return gatewaySubType;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public boolean isValid() {
        return m_bValid;
    }
}
