/*
 * Forwards each timer firing to its surface's OnTimer and carries a repeating flag for whoever
 * schedules it.
 */
package com.solbetor.geometry;

import com.solbetor.surface.CSurf;

import java.util.TimerTask;

//=========================================================================================================
//=========================================================================================================
//
public class Surface_Timer extends TimerTask
{
	protected	CSurf		m_pSurface	=	null;
	/**
	 * Only stored and reported; run never reads it, so one-shot or repeating behaviour depends on
	 * how the task is scheduled.
	 */
	protected	boolean		m_bRepeating	=	false;
	//=========================================================================================================
	//=========================================================================================================
	//
	public	Surface_Timer( CSurf pSurface, boolean bRepeating )
	{
		m_bRepeating	=	bRepeating;
		m_pSurface			=	pSurface;
	} 
	//=========================================================================================================
	//=========================================================================================================
	//
	public	boolean	Repeating()
	{
		return	m_bRepeating;	
	}
    //=========================================================================================================
    //=========================================================================================================
    //
	@Override
	public void run()
	{
		// Runs on the timer's background thread, not on the thread that scheduled the task.
		m_pSurface.OnTimer();	
	}
}
