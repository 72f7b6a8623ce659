/*
 * Sends HLMessages through TSClientEngine, reads them back as length-framed packets, and runs the
 * viewer's main window loop on a background thread. getMessage first reads the 8-byte header and
 * takes the payload length from it. It then reads exactly that many more bytes, keeping partial
 * data in m_pBuffer between calls. startCommandProcessing starts a thread that creates, runs and
 * destroys the main window. Once that loop ends, the thread closes the connection and either moves
 * the activity to the login page or terminates it, depending on the loop's return code.
 */
package com.solbetor.communication;

import com.solbetor.GConnectActivity;
import com.solbetor.GViewerActivity;
import com.solbetor.controller.ClientSession;
import com.solbetor.geometry.RectI;
import com.solbetor.graphics.TSClientEngine;
import com.solbetor.opengl.HLSurfaceRenderer;
import com.solbetor.startup_nav.MainEntryView;

public class IPCommunicationServer 
{
	private AsyncCommunicator asyncCommunicator;
	
	public static final int READ_TIMEOUT_MILLIS = 8000;
	public static final int DEFAULT_BUFFER_SIZE = 1024 * 250;
	
	// Internal buffer for receiving the messages.
	public final byte m_pBuffer[] = new byte[DEFAULT_BUFFER_SIZE];
	/**
	 * Bytes currently held at the start of m_pBuffer.
	 */
	public int          m_iNBuffer = 0;
	/**
	 * Length of the last message handed out, which still sits at the front of m_pBuffer; the next
	 * getMessage shifts the remaining bytes down over it.
	 */
	public int          m_iNDequeue = 0;

	public boolean sendMessage(byte[] data, int iLen, int flags)
	{
		return TSClientEngine.Send(data, 0, iLen, flags);
	}
	
	/**
	 * Messages with ids 20200, 20201 and 20204 go out with flag 1 and all others with 0; only
	 * getLength bytes are sent.
	 */
	public boolean sendMessage(HLMessage message)
	{   
		short command = message.getMessageID();
		int flags = 0;
		
		// these message ids are sent with flag 1
		if ((command == 20200) 
				|| (command == 20201)
					|| (command == 20204))
			flags = 1;			
        
        return sendMessage(message.asByteArray(), message.getLength(), flags);
	}
	
	public void startCommandProcessing(ClientSession clientSession)
	{
		System.out.println(">>>>>> Starting Command Processing <<<<<<< ");
		
		// asyncCommunicator is never set back to null in this class, so only the first call starts
		// a thread.
		if (asyncCommunicator != null)
        	return;

        asyncCommunicator = new AsyncCommunicator(clientSession);
        asyncCommunicator.start();
	}
	
	public void stopCommandProcessing()
	{
		TSClientEngine.CloseConnection(); 
	}
	
	
	private class AsyncCommunicator extends Thread {

		private ClientSession m_clientSession;
		
		public AsyncCommunicator(ClientSession clientSession)
		{   m_clientSession = clientSession;
		    setName("AsyncCommunicator Thread"); 
		}

		@Override
		public void run() 
		{	
			// create the main window from the session dimensions
			RectI[] res = m_clientSession.GetDimensions();
					
		    // Opens the main window with the sizes from res[0] and res[1], plus the DPI, header
		    // size, orientation and platform type.
		    TSClientEngine.MainWndCreate(
		    		res[0].m_iDX, 
		    		res[0].m_iDY, 
		    		res[1].m_iDX, 
		    		res[1].m_iDY, 
		    		GViewerActivity.g_iDPI, 
		    		GViewerActivity.g_iHeaderSize, 
		    		HLSurfaceRenderer.g_Orientation, GConnectActivity.s_iPlatformType); 
			
		    // runs until the main window loop ends; the return code decides what happens next
		    int ret = TSClientEngine.MainWndRun(m_clientSession);
		    
		    // Every branch below first destroys the window and invalidates the session, then waits
		    // for destruction and closes the connection before changing views.
		    TSClientEngine.MainWndDestroy();
		    m_clientSession.Invalidate();
		    
		    // for TPx we need to switch always to the connection view
		    if (GConnectActivity.IsTPx() )
		    {  	System.err.println("Connection Lost, returning to Login View");
		       	TSClientEngine.MainWndWaitDestroy();
		    	TSClientEngine.CloseConnection();   
		    	
		    	((GViewerActivity)GViewerActivity.g_pInstance).GoLoginPage();
		    	return;
		    }
		    else 
		    {
			    // return code 1: switch to manual startup mode and go to the login page
			    if(ret == 1 && GViewerActivity.g_pInstance != null)
			    {  
			    	MainEntryView.g_eStartupMode = MainEntryView.MAINENTRY_STARTUP_MODE.MAINENTRY_STARTUP_MODE_MANUAL;
			    	TSClientEngine.MainWndWaitDestroy(); 
			    	TSClientEngine.CloseConnection();
			    	
			    	((GViewerActivity)GViewerActivity.g_pInstance).GoLoginPage();
			    }
			    else
			    {   
			    	// Also reached when ret is 1 but no activity instance exists; in that case the
			    	// connection is closed and no view changes.
			    	TSClientEngine.MainWndWaitDestroy(); 
			    	TSClientEngine.CloseConnection(); 
			    	
			    	// Return code 2 terminates the activity; any other code returns to the login
			    	// page.
			    	if(ret == 2 )
			    	{
			        	if(GViewerActivity.g_pInstance != null)
			           		 ((GViewerActivity) GViewerActivity.g_pInstance).Terminate();
			    	} 
			    	else
			        if(GViewerActivity.g_pInstance != null)
			    	((GViewerActivity)GViewerActivity.g_pInstance).GoLoginPage(); 
			    }
		    }
		}
	}
	
	
	/**
	 * Returns null on a read timeout, a lost connection or a bad length. A returned message that
	 * wraps m_pBuffer is valid only until the next call, which moves later bytes over it.
	 */
	public HLMessage getMessage()
	{   
			 byte[] tmpBuffer = null;
			 
			int iDataSize = 0;
			// Data Preparation for requested bytes.
			int iHeaderSize = HLMessage.HEADER_SIZE;
			int iPacketSize = iHeaderSize; // At least the header
			
			int iNumBytesRecived = 0 ;

			// Drops the previous message's bytes by moving whatever follows them to the front of
			// the buffer.
			if (m_iNDequeue > 0)
			{
				// Need to copy data down in the buffer.
				m_iNBuffer -= m_iNDequeue ;

			   	System.arraycopy(m_pBuffer , m_iNDequeue , m_pBuffer , 0 , m_iNBuffer);
			   				
				
				// Reset dequeue size.
				m_iNDequeue = 0;
			}
			
			// Get enough data to read the header.
			while (m_iNBuffer < iHeaderSize)
			{
				if (TSClientEngine.WaitReadState(10000) == false)
				{
					System.out.println("Dead read waiting for a header");
					return null;
				}
				
				// Requests only the bytes still missing from the header, so no payload bytes are
				// asked for yet.
				iNumBytesRecived = TSClientEngine.Recv(m_pBuffer, m_iNBuffer, iHeaderSize - m_iNBuffer);
				m_iNBuffer += iNumBytesRecived;
								
				if (TSClientEngine.IsConnected() == false)
					return null;
			}

			// Extract the data size that follows.
			iDataSize = HLMessage.extractDataSize(m_pBuffer);

			if (iDataSize < 0)
			{
				System.out.println("ERROR: Bad Message Size < 0");
				return null;
			}

			// Check if we need a bigger message because of data size..
			if (iDataSize > (m_pBuffer.length - iHeaderSize)){
			     // check the consistency of the packets sent
				if(iDataSize > 1000000){ // means that maybe we got just messed up packets , there is nothing we can do
					System.out.println("ERROR: Message Size too big, stream corrupted");
					return null;
				}
				
				// A payload above 255992 bytes (the 256000-byte buffer minus the header) does not
				// fit m_pBuffer. Up to 1000000 bytes, it gets its own array, seeded with the
				// header bytes already received.
				tmpBuffer = new byte[iDataSize + iHeaderSize];
				System.arraycopy(m_pBuffer, 0, tmpBuffer, 0, m_iNBuffer);
				
			
				iPacketSize += iDataSize;
				// Get enough data to read after the header. or timeouts reading from the buffer
				while (m_iNBuffer < iPacketSize ){
					if (TSClientEngine.WaitReadState(10000) == false)
					{
						System.out.println("Error: Dead read after message header LARGE message");
						return null;
					}
					
					int iLen = TSClientEngine.Recv(tmpBuffer, m_iNBuffer, iPacketSize - m_iNBuffer);
					m_iNBuffer += iLen;
					
					if (TSClientEngine.IsConnected() == false)
						return null;
				}
				
				// Nothing remains in m_pBuffer after a large message, so both counters reset and
				// the message owns tmpBuffer.
				m_iNDequeue = 0;
				m_iNBuffer = 0;

				return new HLMessage(tmpBuffer, iPacketSize); 

			}else{
				//Got everything without a huge buffer, seems to be a normal message.
				
				// Get enough data to read after the header.
				iPacketSize += iDataSize ;
				while (m_iNBuffer < iPacketSize){
					// This path passes 30000 to WaitReadState, where the header and large-message
					// paths pass 10000.
					if (TSClientEngine.WaitReadState(30000) == false)
					{
						System.out.println("Error: Dead read after message header STD message");
						return null;
					}
					
					int iLen = TSClientEngine.Recv(m_pBuffer, m_iNBuffer, iPacketSize - m_iNBuffer);
					m_iNBuffer += iLen;
					
					
					if (TSClientEngine.IsConnected() == false)
						return null;
				}

				// Dequeue the header from the internal buffer.
				m_iNDequeue = iPacketSize;

				// Example: a 20-byte payload gives a 28-byte packet, so m_iNDequeue becomes 28 and
				// the message reads bytes 8 to 27, with getInt bounded at 28.
				return new HLMessage(m_pBuffer, m_iNDequeue);

			}	
	}
	
}
