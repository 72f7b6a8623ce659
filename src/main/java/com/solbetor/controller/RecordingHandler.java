/*
 * Streams recorded audio to the communication server as a start, data and end message sequence,
 * each tagged with the mailbox id. The total is capped at max seconds times the format's bytes per
 * second. sendStartMessage must come first because it sets the byte cap that sendDataMessage and
 * run both read; sendDataMessage is then called once per recorded block, and sendEndMessage closes
 * the stream and cancels the meter task. When both surfaces are given, run fires on a shared timer
 * thread. It reads the peak and byte count that sendDataMessage writes, to drive a volume meter
 * and a progress bar.
 */
package com.solbetor.controller;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.messages.HLMessage;
import com.solbetor.surface.CSurfRect;
import com.solbetor.system.WaveFormatEx;
import com.solbetor.system.WaveRecorder;

import java.util.Timer;
import java.util.TimerTask;

public class RecordingHandler extends TimerTask
{
	/**
	 * One static timer serves every handler, so all their run calls share one background thread; a
	 * java.util.TimerTask can be scheduled only once, so each handler needs its own instance.
	 */
	private static Timer	m_sRecordLevelTimer			=	new Timer( "Recording Level Timer" );
	private CSurfRect		m_progressSurf				=	null;
	private CSurfRect		m_volumeSurf				=	null;
	private int				m_iDataProcessed			=	0;
	private	boolean			m_bDone						=	false;
	private	int				m_lastMaxVolumeReading		=	0;
	private short			m_sStartMsgID;
	private short			m_sDataMsgID;
	private short			m_sEndMsgID;
	private	int				m_iMaxData;
	private	int				m_iMaxSeconds;
	private	int				m_iMailBoxID;

	//=========================================================================================================
	//=========================================================================================================
	//
	public RecordingHandler( short sStartMsgID, short sDataMsgID, short sEndMsgID, int iMailBoxID, CSurfRect progressSurface, CSurfRect volumeSurface, int iMaxSeconds )
	{
		m_sStartMsgID		=	sStartMsgID;
		m_sDataMsgID		=	sDataMsgID;
		m_sEndMsgID			=	sEndMsgID;
		m_progressSurf		=	progressSurface;
		m_volumeSurf		=	volumeSurface;
		
		// run uses both surfaces, so the meter task is scheduled only when both exist: first after
		// 100 ms, then every 100 ms.
		if ( m_volumeSurf != null && m_progressSurf != null )
		{
			//	The timer is to monitor volume.
			//
			m_sRecordLevelTimer.schedule( this, 100, 100 );
		}
		
		m_iMaxSeconds		=	iMaxSeconds;
		m_iMailBoxID		=	iMailBoxID;
		
		// A zero or negative limit falls back to 120 seconds.
		if ( m_iMaxSeconds < 1 )
			m_iMaxSeconds	=	120;
	}
	//=========================================================================================================
	//=========================================================================================================
	//
	public	void	sendStartMessage( WaveFormatEx format )
	{
		// For example, 120 seconds at 32000 bytes per second caps the stream at 3,840,000 bytes; a
		// sendDataMessage before this call sees a zero cap, sends an empty block and shuts the
		// recorder down.
		this.m_iMaxData	=	this.m_iMaxSeconds * format.getBytesPerSecond();		
		
		HLMessage msg	=	new HLMessage( (short) 0, m_sStartMsgID );
		// The start message carries the mailbox id followed by the format fields.
		msg.putInt( this.m_iMailBoxID );
		format.writeToMessage( msg );
		
		HLCommunicationServer.instance().sendMessage( msg );		
	}
	//=========================================================================================================
	//=========================================================================================================
	//
	public	void	sendDataMessage( WaveRecorder recorder, short[] data, int iNShorts )
	{
		if ( this.m_bDone )
			return;
		
		int	iShortsToSend	=	iNShorts;
		
		// The remaining byte budget is halved because each short is two bytes: with a cap of 1000,
		// 990 already sent and 20 shorts offered, only 5 shorts go out.
		if ( iShortsToSend > ( this.m_iMaxData - this.m_iDataProcessed ) / 2 )
			iShortsToSend	=	( this.m_iMaxData - this.m_iDataProcessed ) / 2;
		
		//	Send it !
		//
		HLMessage msg	=	new HLMessage( (short) 0, m_sDataMsgID, 24 + data.length * 2 );
		msg.putInt( this.m_iMailBoxID );
		// The length field is in bytes, not shorts.
		msg.putInt( iShortsToSend * 2 );
		msg.putShorts( data, iShortsToSend );					
		HLCommunicationServer.instance().sendMessage( msg );	
		
		//	Look for the highest reading in the block received !
		//
		this.m_iDataProcessed = this.m_iDataProcessed + iShortsToSend * 2;

		// The peak is sampled at every tenth value from index 0 and stops short of the final ten,
		// so blocks of ten shorts or fewer leave the reading unchanged.
		for( int i=0; i<iShortsToSend - 10; i+=10 )
		{
			this.m_lastMaxVolumeReading	=	Math.max( this.m_lastMaxVolumeReading, Math.abs( data[i] ) );	
		}
		
		// Once the cap is reached, the recorder is shut down and the done flag makes every later
		// call return at the top.
		if ( this.m_iDataProcessed >= this.m_iMaxData )
		{
			//	We're done !!
			//
			this.m_bDone	=	true;
			recorder.shutdown();
		}
	}
	//=========================================================================================================
	//=========================================================================================================
	//
	public	void	sendEndMessage()
	{
		// The done flag makes any data block arriving after the end message be dropped, and cancel
		// stops further meter ticks.
		this.m_bDone	=	true;
		HLMessage msg	=	new HLMessage( (short) 0, m_sEndMsgID );
		msg.putInt( this.m_iMailBoxID );
		HLCommunicationServer.instance().sendMessage( msg );	
		
		this.cancel();
	}
	//=========================================================================================================
	//=========================================================================================================
	//    			
	@Override
	public void run() 
	{	
		int	iPCT	=	0; 
		
		// The peak maps to 0 through 100: 25000 or more is full, otherwise it is divided by 250,
		// so 12500 gives 50.
		if ( this.m_lastMaxVolumeReading > 25000 )
			iPCT	=	100;
		else
			iPCT	=	this.m_lastMaxVolumeReading / 250;
		
		m_volumeSurf.SetProgressDX( iPCT );
		
		// Each tick keeps 90% of the peak, so 20000 becomes 18000 then 16200, letting the meter
		// fall back after the sound stops.
		this.m_lastMaxVolumeReading	=	( this.m_lastMaxVolumeReading * 9 ) / 10;	//	decay the max volume reading
		
		//	Update progress counter !
		//
		int	iProgressPCT	=	( this.m_iDataProcessed * 100 ) / this.m_iMaxData;	
						
		m_progressSurf.AnimateProgressDX( iProgressPCT, 0, 125 );	
	}	
}
