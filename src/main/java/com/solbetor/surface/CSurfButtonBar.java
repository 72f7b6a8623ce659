/*
 * Holds the image IDs that a bar of buttons shares, read from a message for each of two
 * orientations, and creates the buttons that draw from them. Only child type 13 is built, as a
 * CSurfButtonBarButton. Each child copies these arrays in its own SetSurfaceProps, so the bar's
 * values must be filled before the children read them.
 */
package com.solbetor.surface;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;

public class CSurfButtonBar extends CSurf 
{
	/**
	 * Each pair holds one image ID per orientation: index 0 is read in the LS section of the
	 * message and index 1 in the PT section.
	 */
	protected int[]  m_iID_Default = new int[2] ;
	protected int[]  m_iID_Flash = new int[2] ;
	protected int[]  m_iID_Check1 = new int[2] ;
	protected int[]  m_iID_Check2 = new int[2] ;
	
	
	public CSurfButtonBar(CSurf pParent, int iID, RectI rectLS, RectI rectPT) 
	{
		super(pParent, iID, rectLS, rectPT);
	}
	

	@Override
	public CSurf CreateSubSurface(int iType, int iID_Child, RectI rectLS, RectI rectPT)
	{
		// Any other child type gets no surface and returns null.
		if(iType == 13)
			return new CSurfButtonBarButton(this, iID_Child, rectLS, rectPT) ;
		return null ;
	}

	@Override
	public void SetSurfaceProps(HLMessage pMSG, int iFormatFlags) 
	{
		if((iFormatFlags&2) != 0)  // One set of image IDs shared by both orientations
		{
			m_iID_Default[0] = pMSG.getInt() ;
			m_iID_Flash[0] = pMSG.getInt() ;
			m_iID_Check1[0] = pMSG.getInt() ;
			// The second check ID is in the message only when attribute bit 0x20000000 is set;
			// otherwise m_iID_Check2[0] keeps its earlier value, and that value is still copied
			// below.
			if((m_iAttribs&0x20000000) != 0)
				m_iID_Check2[0] = pMSG.getInt() ;

			m_iID_Default[1] = m_iID_Default[0] ;
			m_iID_Flash[1] = m_iID_Flash[0] ;
			m_iID_Check1[1] = m_iID_Check1[0] ;
			m_iID_Check2[1] = m_iID_Check2[0] ;
		}
		else
		{
			// Flag 4 skips the PT set and flag 8 skips the LS set, and a skipped orientation keeps
			// its earlier IDs. Values are read in sequence, so the LS set must be read before the
			// PT set.
			boolean bLS = true, bPT = true ;
			if((iFormatFlags&4) != 0)
				bPT = false ;
			if((iFormatFlags&8) != 0)
				bLS = false ;
			if(bLS)
			{
				m_iID_Default[0] = pMSG.getInt() ;
				m_iID_Flash[0] = pMSG.getInt() ;
				m_iID_Check1[0] = pMSG.getInt() ;
				if((m_iAttribs&0x20000000) != 0)
					m_iID_Check2[0] = pMSG.getInt() ;
			}
			if(bPT)
			{
				m_iID_Default[1] = pMSG.getInt() ;
				m_iID_Flash[1] = pMSG.getInt() ;
				m_iID_Check1[1] = pMSG.getInt() ;
				if((m_iAttribs&0x20000000) != 0)
					m_iID_Check2[1] = pMSG.getInt() ;
			}
		}
	}

}
