/*
 * Builds an 8-byte discovery request whose first two bytes hold message ID 1, low byte first. All
 * other bytes stay zero, and the writes at index 4 store zeros again.
 */
package com.solbetor.communication.messages;

import baseapp.system.ByteHelper;

public class UDP_DiscoverPacket_TX {
    private byte[] data = null;
    
    public UDP_DiscoverPacket_TX() {
        
    	int index = 0;

        data = new byte[8];
        data[index++] = ByteHelper.getLowByte((short) 1);
        data[index++] = ByteHelper.getHighByte((short) 1);
        index += 2;
        ByteHelper.putShort(data, index, (short) 0);
        ByteHelper.putInteger(data, index, 0);
    }

    public byte[] asByteArray() {
        return data;
    }
}
