package com.solbetor.surface;

import android.opengl.GLES20;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.messages.HLMessage;
import com.solbetor.geometry.RectI;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Factory;
import com.solbetor.opengl.GL_Image;

import java.nio.FloatBuffer;

/**
 * Custom surface for Buttons
 */
public class CSurfButton extends CSurf
{

  // static variables (constant)
	protected static  int	CLEAR_ORIENTATION_0	= 1;		///< rebuild vertex buffer for orientation 0 (Landscape)
  protected static  int	CLEAR_ORIENTATION_1	= 2;		///< rebuild vertex buffer for orientation 1 (Portrait)
	/**
	 * Flash, check and blend levels run from 0 to FLASH_MAX, and image alpha is scaled by level /
	 * FLASH_MAX.
	 */
	protected static  int FLASH_MAX		= 100;		///< maximum flash level

	// member variables
	protected int						m_iClearFlags;

	protected boolean				m_bTouch;					///< true if button is down from a press

	// flash levels

	protected int						m_iFlashLevel;		///< current level of state change flash image
	protected int						m_iCheckLevel;		///< current level of check1 display
	protected int						m_iCheckBlendLevel;	///< current level of blended check2/check1 display

	// the images
	protected GL_Image[] 		m_pDefault;	///< surface image in default state
	protected GL_Image[] 		m_pFlash;		///< surface flash image for state change
	protected GL_Image[] 		m_pCheck1;	///< surface image for checked state
	protected GL_Image[] 		m_pCheck2;	///< surface image for blended checked state

	// touch tracking for movable buttons
	protected int						m_iXTouch;		///< x location of last touch down
	protected int						m_iYTouch;		///< y location of last touch down

	/**
	 * Indexed by orientation: 0 is landscape and 1 is portrait. A zero count means no buffer
	 * exists for that slot.
	 */
	int[] m_GLVtxID = null; ///< the id for the vertex buffer
	int[] m_GLVtxID_Count = null; ///< the number of vertices in vertex buffer


// member functions
public CSurfButton(CSurf pParent,int iID,RectI rectLS,RectI rectPT)
{
	/*
	 * Has four possible images per orientation:
	 *
	 * m_pDefault is the default image
	 * m_pFlash is the flash image
	 * m_pCheck1 is the check1 image
	 * m_pCheck2 is the check2 image
	 */
	super(pParent,iID,rectLS,rectPT);

	m_GLVtxID = new int[2];
	m_GLVtxID_Count = new int[2];
	m_pDefault = new GL_Image[2];
	m_pFlash	= new GL_Image[2];
	m_pCheck1	= new GL_Image[2];
	m_pCheck2	= new GL_Image[2];
	m_iClearFlags = 0;
	m_iXTouch	= 0;
	m_iYTouch	= 0;

  m_GLVtxID[0] = 0;
  m_GLVtxID_Count[0] = 0;
  m_GLVtxID[1] = 0;
  m_GLVtxID_Count[1] = 0;
}

// destructor that cleans up the vertex buffers
@Override
public void OnDelete()
{
  // A count above zero is the only sign that a buffer was generated for this slot.
  if(m_GLVtxID_Count[0]>0){
    // clear buffer
    GLES20.glDeleteBuffers(1, m_GLVtxID, 0);
    m_GLVtxID[0] = 0;
    m_GLVtxID_Count[0] = 0;
  }
  if(m_GLVtxID_Count[1]>0){
    // clear buffer
    GLES20.glDeleteBuffers(1, m_GLVtxID, 1);
    m_GLVtxID[1] = 0;
    m_GLVtxID_Count[1] = 0;
  }
  super.OnDelete();
}

@Override
public void OnGLContextLost()
{
  // After the context is lost, the old buffer names no longer belong to any live context, so they
  // are forgotten without calling glDeleteBuffers. The zero counts make RenderThis rebuild both
  // buffers.
  m_GLVtxID[0] = 0;
  m_GLVtxID_Count[0] = 0;
  m_GLVtxID[1] = 0;
  m_GLVtxID_Count[1] = 0;
  super.OnGLContextLost();
}

/*
 * Renders the default, check and flash images through the shared vertex buffer.
 */
@Override
public void RenderThis(int iOrientation,int iAlpha,GL_Clip pClipper,float[] pMatrix)
//=============================================================================
{
	GL_Image pDefault	= m_pDefault[iOrientation];
	GL_Image pCheck1 = m_pCheck1[iOrientation];
	GL_Image pCheck2 = m_pCheck2[iOrientation];
	GL_Image pFlash	= m_pFlash[iOrientation];

  // check to see if we need to delete our vertex buffer
  if((m_iClearFlags & CLEAR_ORIENTATION_0)!=0){
    // clear buffer
    if(m_GLVtxID_Count[0]>0){
      GLES20.glDeleteBuffers(1, m_GLVtxID, 0);
      // Only the count is reset. A zero count is what marks a slot as empty and makes the code
      // below rebuild it.
      m_GLVtxID_Count[0] = 0;
    }

    // clear bit mask
    m_iClearFlags &= ~CLEAR_ORIENTATION_0;
  }

  if((m_iClearFlags & CLEAR_ORIENTATION_1)!=0){
    // clear buffer
    if(m_GLVtxID_Count[1]>0){
      GLES20.glDeleteBuffers(1, m_GLVtxID, 1);
      m_GLVtxID_Count[1] = 0;
    }
    // clear bit mask
    m_iClearFlags &= ~CLEAR_ORIENTATION_1;
  }

  // check point count
  int iNVtxID = m_GLVtxID_Count[iOrientation];
  if(  iNVtxID == 0)
  {
    // create new ID
    if( !CreateVTXID(iOrientation) )
    {
      // With no image for this orientation there is nothing to size the vertices from, so nothing
      // is drawn this frame and creation is retried on the next one.
      return;
    }
    iNVtxID = m_GLVtxID_Count[iOrientation];
  }
  int iVtxID = m_GLVtxID[iOrientation];

	// The default image fades out as the stronger of the flash and check levels rises. With iAlpha
	// 255, flash 40 and check 0, iOtherLevel is 255*40/100 = 102, so the default is drawn at 153.
	// Once either level reaches FLASH_MAX, the default is skipped.
	int iMaxOther = Math.max(m_iFlashLevel,m_iCheckLevel);
	if( iMaxOther < FLASH_MAX)
	{
		int iAlphaDef = iAlpha;

		if( iMaxOther > 0)
		{
			int iOtherLevel = (iAlpha * iMaxOther) / FLASH_MAX;

			iAlphaDef -= iOtherLevel;
		}

    // render default image
		if( pDefault != null)
    {
      pDefault.RenderWithVtxID(iAlphaDef ,pClipper,iVtxID,iNVtxID,pMatrix);
    }

	}
	// A full flash covers the check images, so they are skipped while it is at FLASH_MAX. Drawing
	// order is default, then check, then flash, so later images sit on top.
	if( m_iCheckLevel > 0 && m_iFlashLevel < FLASH_MAX )
	{
		int iCheckLevel = (m_iCheckLevel * iAlpha) / FLASH_MAX;

		if( m_iCheckBlendLevel > 0)
		{
			// The blend splits the check alpha between the two check images, and the two parts
			// always add up to iCheckLevel. With iAlpha 200, check 100 and blend 25: iCheckLevel
			// is 200, iCheckLevel2 is 50 and iCheckLevel1 is 150.
			int iCheckLevel2 = (m_iCheckBlendLevel * iCheckLevel) / FLASH_MAX;
			int iCheckLevel1 = iCheckLevel - iCheckLevel2;

			if( iCheckLevel1 > 0 && pCheck1 != null)
      {
        pCheck1.RenderWithVtxID(iCheckLevel1,pClipper,iVtxID,iNVtxID,pMatrix);
      }
			if( iCheckLevel2 > 0 && pCheck2 != null)
      {
        pCheck2.RenderWithVtxID(iCheckLevel2,pClipper,iVtxID,iNVtxID,pMatrix);
      }
		}
		else if( pCheck1 != null)
    {
      pCheck1.RenderWithVtxID(iCheckLevel,pClipper,iVtxID,iNVtxID,pMatrix);
    }
	}
	if( m_iFlashLevel > 0)
	{
		int iFlashLevel = (m_iFlashLevel * iAlpha) / FLASH_MAX;
		if( pFlash != null)
    {
      pFlash.RenderWithVtxID(iFlashLevel,pClipper,iVtxID,iNVtxID,pMatrix);
    }
	}

}

@Override
public boolean SetPosition(RectI rect,int iOrientation,POSITION_CONTEXT ctx)
{
  /*
   * for button, check the size
   *
   * if the size changes, we need to recompute the
   * vertex buffer that reflects the edge scaling*/
	boolean bResult = true;
	if( m_Position[iOrientation].IsEqualTo(rect))
	{
		// Returns false when nothing changed. OnTouchMove relies on this to skip notify and
		// redraw.
		bResult = false;
	}
	else
	{
    // The vertices hold only width and height (fOutX/fOutY), so a pure move keeps the buffer and
    // only a size change schedules a rebuild.
    if( rect.m_iDX != m_Position[iOrientation].m_iDX || rect.m_iDY != m_Position[iOrientation].m_iDY )
    {
      // check size change
      // clear any existing buffer
      switch(iOrientation)
      {
        case 0:
          m_iClearFlags |= CLEAR_ORIENTATION_0;
          break;

        case 1:
          m_iClearFlags |= CLEAR_ORIENTATION_1;
          break;
      }
    }

		if(( m_iState & STATE_X_ALIGN_SLAVE ) != 0 )
		{
			// being slaved to parent by alignment rules so mark the parent
			// for realignment
			if( iOrientation == 0 )
			{
				m_pParent.m_iState |= STATE_X_ALIGN_DIRTY_0;
			}
			else
			{
				m_pParent.m_iState |= STATE_X_ALIGN_DIRTY_1;
			}
		}

		// Stores a new RectI built from rect instead of keeping the caller's object.
		m_Position[iOrientation] = new RectI(rect);
	}

	return bResult;
}


@Override
public void SetSurfaceProps(HLMessage pMSG, int iFormatFlags)
//=============================================================================
{
	// 0x2: same images for both orientations
	if( ( iFormatFlags & 2)!= 0)
	{
		// Image ids are read from the message in a fixed order: default, flash, check1, then
		// check2 only when attribute 0x20000000 is set. Landscape is read before portrait.
		// Changing this order or any condition shifts every following field.
		m_pDefault[0] = GetImage(pMSG.getInt(),true);
		m_pFlash[0]	= GetImage(pMSG.getInt(),false);
		m_pCheck1[0]	= GetImage(pMSG.getInt(),false);

		if( ( m_iAttribs & 0x20000000 )!= 0)
		{
			m_pCheck2[0] = GetImage(pMSG.getInt(),false);
		}

		m_pDefault[1] = m_pDefault[0];
		m_pFlash[1] = m_pFlash[0];
		m_pCheck1[1] = m_pCheck1[0];
		// Check2 is copied even when it was not read, so portrait takes whatever landscape already
		// held.
		m_pCheck2[1] = m_pCheck2[0];
	}
	else
	{
		boolean bLS		= true;
		boolean bPT		= true;

		// 0x4: no portrait images, 0x8: no landscape images
		if( (iFormatFlags & 4 )!= 0)
    {
      bPT = false;
    }
		if( (iFormatFlags & 8 )!= 0)
    {
      bLS = false;
    }

		// If both 0x4 and 0x8 are set, nothing is read and all images keep their earlier values.
		if( bLS )
		{
			m_pDefault[0]	= GetImage(pMSG.getInt(),true);
			m_pFlash[0] = GetImage(pMSG.getInt(),false);
			m_pCheck1[0] = GetImage(pMSG.getInt(),false);

			if( ( m_iAttribs & 0x20000000 )!= 0)
			{
				m_pCheck2[0] = GetImage(pMSG.getInt(),false);
			}
		}
		if( bPT)
		{
			m_pDefault[1] = GetImage(pMSG.getInt(),true);
			m_pFlash[1] = GetImage(pMSG.getInt(),false);
			m_pCheck1[1] = GetImage(pMSG.getInt(),false);

			if( ( m_iAttribs & 0x20000000 )!= 0)
			{
				m_pCheck2[1] = GetImage(pMSG.getInt(),false);
			}
		}
	}

	if( m_pFrameBuffer != null)
	{
		m_pFrameBuffer.m_bDirty = true;
	}
}


@Override
public void SetAttribMask(int iAttribs)
{
	super.SetAttribMask(iAttribs);

	// Sets the check levels at once, with no animation. SetAttributeWithTime is the animated path.
	if( (iAttribs & 2) !=0)
	{
		m_iCheckLevel = CSurfButton.FLASH_MAX;
	}
	else
	{
		m_iCheckLevel = 0;
	}
	if( (iAttribs & 0x4000) !=0)
	{
		m_iCheckBlendLevel = CSurfButton.FLASH_MAX;
	}
	else
	{
		m_iCheckBlendLevel = 0;
	}
}

/*
 * Process various attributes and attribute updates
 */
@Override
public void SetAttributeWithTime(int iAttrib, int iVal, int iTime,int iOrientation)
{
	switch(iAttrib)
	{
	case 2:
		// check state, animated
		if( iVal != 0)
    {
      iVal = CSurfButton.FLASH_MAX;
    }
		// Animation type 1 feeds m_iCheckLevel and type 10 feeds m_iCheckBlendLevel through
		// ProcessAnimationUpdate. Type 0 is the flash. The ids must match there.
		Animate(1,-1,m_iCheckLevel,iVal,iTime,0);

		break;

	case 0x4000:
		// check blend state, animated
		if( iVal != 0)
    {
      iVal = CSurfButton.FLASH_MAX;
    }
		Animate(10,-1,m_iCheckBlendLevel,iVal,iTime,0);
		break;

	case 0x200000:
		/*
		 * turn on or off the 0x200000 attribute, which suppresses the
		 * touch flash
		 */
		if( iVal != 0)
		{
			m_iAttribs |= 0x200000;
		}
		else
		{
			m_iAttribs &= ~0x200000;
		}
		break;

	default:
		super.SetAttributeWithTime(iAttrib,iVal,iTime,iOrientation);
		break;
	}
}


@Override
public int HitTest(int iX,int iY,int iOrientation)
//=============================================================================
{

	int iRes;

	if( !isShowing())
  {
    iRes = CSurf.HITTEST_IGNORE;
  }
	else if( !IsPointInside(iX,iY,iOrientation))
  {
    iRes = CSurf.HITTEST_IGNORE;
  }
	else
	{
		iRes = super.HitTest(iX,iY,iOrientation);

		// Children are asked first through super. The button claims the touch only when no child
		// does.
		if( iRes == CSurf.HITTEST_IGNORE)
		{
			/*
			 * Want all touch down on a button directed to the button
			 * So return exclusive or willhandle as required
			 */
			if( ( m_iAttribs & 0x1000 ) != 0)
      {
        iRes = HITTEST_EXCLUSIVE;
      }
			else if( (m_iAttribs & 0x100000) != 0)
      {
        iRes = HITTEST_EXCLUSIVE;
      }
			else
      {
        iRes = HITTEST_WILLHANDLE;
      }
		}
	}

	return iRes;
}

@Override
public boolean OnTouchMove(int iX, int iY,int iOrientation)
//=============================================================================
{
	// 0x2000000: movable in X, 0x4000000: movable in Y
	if(   m_bTouch && (m_iAttribs & 0x6000000) != 0)
	{
		// if movable then compute new location
		int iXInParent = m_Position[iOrientation].m_iX;
		int iYInParent = m_Position[iOrientation].m_iY;

		if( m_bTouch)
		{
			int iDXThis = m_Position[iOrientation].m_iDX;
			int iDYThis = m_Position[iOrientation].m_iDY;

			// Clamp range for the top-left corner inside the parent. Parent width 300 and button
			// width 50 give iXMax 250, so a drag to 270 stops at 250.
			int iXMax = m_pParent.m_Position[iOrientation].m_iDX - iDXThis;
			int iYMax = m_pParent.m_Position[iOrientation].m_iDY - iDYThis;

			if( ( m_iAttribs & 0x2000000 ) != 0)
			{
				iXInParent += iX - m_iXTouch;
				iXInParent = Math.min(Math.max(0,iXInParent),iXMax);
			}

			if( ( m_iAttribs & 0x4000000 ) != 0)
			{
				iYInParent += iY - m_iYTouch;
				iYInParent = Math.min(Math.max(0,iYInParent),iYMax);
			}

			if( iXInParent != m_Position[iOrientation].m_iX)
      {
        // slider X moved
      }


			if( iYInParent != m_Position[iOrientation].m_iY)
      {
        // move surface Y
      }


			// Notifies and redraws only when the rectangle really changed. Otherwise the move
			// falls through to the base class.
			if( SetPosition(new RectI(iXInParent,iYInParent,iDXThis,iDYThis), iOrientation, CSurf.POSITION_CONTEXT.CONTEXT_COMMAND) )
			{
				notifyPosition(iOrientation);

				HLCommunicationServer.instance().getClientSession().getSurfaceView().requestRender();
				return true;
			}
		}
	}
	return super.OnTouchMove(iX,iY,iOrientation);
}

/**
 * @return true if the surface did something
 */
@Override
public boolean OnTouchDown(int iX, int iY,int iOrientation)
{
	if( isShowing())
	{
		// scan surface children and return immediately if IN any child
		for( CSurf pSurf = m_pChildHead ; pSurf != null; pSurf= pSurf.m_pNextSurface)
		{
			RectI r =  pSurf.m_Position[iOrientation];
			int iXChild = iX - r.m_iX;
			int iYChild = iY - r.m_iY;

			if( pSurf.OnTouchDown(iXChild,iYChild,iOrientation))
      {
        return true;
      }
		}

		if( !IsPointInside(iX,iY,iOrientation) )
    {
      // point is not in surface
      return false;
    }

		if( (m_iAttribs & 0x800000) != 0  && (m_iAttribs & 0x8000000) != 0 )
		{
      // While an animation is pending, the touch is swallowed: true is returned without pressing
      // the button or notifying.
      if( HLCommunicationServer.instance().getClientSession().isPendingAnimation() ) {
        System.out.println("Waiting For Pending Animation");
        return true;
      }
		}

		m_bTouch = true;

		m_iXTouch = iX;
		m_iYTouch = iY;

		if( ( m_iAttribs & 0x80000) == 0 && (m_iAttribs & 0x200000) == 0 )
		{
			// Time 0 puts the flash at full level at once. OnTouchUp fades it out.
			Animate(0,-1,m_iFlashLevel,FLASH_MAX,0L,0);
		}

		if( (m_iAttribs & 0x10000000) == 0)
    {
      HLCommunicationServer.instance().getClientSession().playPressSound();
    }

		if((m_iAttribs & 0x800000) != 0)
    {
      // Notification 20201 carries 1 on press and repeat, 0 on release inside, and 2 on release
      // outside or cancel.
      notify((short) 20201, 1);
    }

		if((m_iAttribs & 0x400000) != 0)
		{
			// Repeats every 250 while held. OnTimer resends the press notification only while
			// m_bTouch is still true.
			SetTimer(250, true);
		}

		return true;
	}

	return false;
}

@Override
public boolean OnTouchCancel(int iX, int iY, int iOrientation)
//=============================================================================
{
	boolean bReturn = false;

	if( m_bTouch)
	{
		if(( m_iAttribs & 0x80000 ) == 0)
		{
			Animate(0,-1,m_iFlashLevel,0,250L,0);
		}

		notify((short)20201,2);
		m_bTouch = false;
	}

	// scan surface children
	for( CSurf pSurf = m_pChildTail ; pSurf != null; pSurf= pSurf.m_pPrevSurface)
	{
		RectI r =  pSurf.m_Position[iOrientation];
		int iXChild = iX - r.m_iX;
		int iYChild = iY - r.m_iY;

		if( pSurf.OnTouchCancel(iXChild,iYChild,iOrientation) )
		{
			bReturn = true;
			break;
		}
	}
	return bReturn;
}



@Override
public boolean OnTouchUp(int iX, int iY, int iOrientation)
//=============================================================================
{
	boolean bResult;
	// scan surface children and return immediately if IN any child
	for( CSurf pSurf = m_pChildHead ; pSurf != null; pSurf= pSurf.m_pNextSurface)
	{
		RectI r =  pSurf.m_Position[iOrientation];
		int iXChild = iX - r.m_iX;
		int iYChild = iY - r.m_iY;

		if( pSurf.OnTouchUp(iXChild,iYChild,iOrientation))
		{
			bResult = true;
			return bResult;
		}
	}

	if( !m_bTouch)
	{
		// point was not down in the surface
		bResult = false;
	}
	else
	{
		m_bTouch = false;

		if( ( m_iAttribs & 0x400000) != 0)
      {
        // Stops the press repeat started in OnTouchDown.
        CancelTimer();
      }

		boolean bTX = true;

		if( ( m_iAttribs & 0x1000000) !=0)
		{
			int iNotify = 0;

			if( !IsPointInside(iX,iY,iOrientation))
      {
        iNotify = 2;
      }
			else if( ( m_iAttribs & 0x8000000) != 0)
			{
        if( !HLCommunicationServer.instance().getClientSession().isPendingAnimation() ) {
          // The pending flag is set before the release is sent. Further releases on such buttons
          // send nothing until it clears.
          HLCommunicationServer.instance().getClientSession().setPendingAnimation();
        }
        else
        {
          // A suppressed release also skips the check animation below.
          bTX = false;
        }
			}

			if( bTX)
      {
        notify((short) 20201, iNotify);
      }

      // start the renderer's debug timer
      HLCommunicationServer.instance().getClientSession().getRenderer().StartDebugTimer();

		}

		if( ( m_iAttribs & 0x200000) == 0 )
		{
			// restart the flash from full level
			m_iFlashLevel = FLASH_MAX;
		}

		if( (m_iAttribs & 0x80000) != 0 && bTX)
		{
			// The check turns on only for a release inside the button.
			if( IsPointInside(iX,iY,iOrientation))
      {
        Animate(1,-1,m_iCheckLevel,FLASH_MAX,0L,0);
      }
		}


		// Fades the flash from its current level to 0 over 250.
		Animate(0,-1,m_iFlashLevel,0,250L,0);

		bResult = true;
	}
	return bResult;
}


@Override
public void OnTimer()
{
	if( m_bTouch)
  {
    notify((short) 20201, 1);
  }
}


@Override
public void ProcessAnimationUpdate(int iType, int iVal, int iOrientation)
{
	switch( iType )
	{
	case 0:
		// flash
		m_iFlashLevel = iVal;
		break;

	case 1:
		// check1
		m_iCheckLevel = iVal;
		break;

	case 10:
		// check2 blend
		m_iCheckBlendLevel = iVal;
		break;

	default:
		super.ProcessAnimationUpdate(iType,iVal,iOrientation);
		break;
	}

	// Any level change alters the composited image, so the frame buffer must be redrawn.
	if( m_pFrameBuffer != null)
	{
		m_pFrameBuffer.m_bDirty = true;
	}
}

/**
 * GL vertices specifically designed for edge scaled surface,
 * relative to the left and top edges.
 *
 * @return true if created
 */
protected boolean CreateVTXID(int iOrientation)
//=============================================================================
{

  boolean bResult = true;

	// determine which image is available
	GL_Image pImage = null;

	// The first available image in this order decides the vertex layout.
	if( m_pDefault[iOrientation] != null) {
    pImage = m_pDefault[iOrientation];
  }
	else if( m_pFlash[iOrientation] != null) {
    pImage = m_pFlash[iOrientation];
  }
	else if( m_pCheck1[iOrientation] != null) {
    pImage = m_pCheck1[iOrientation];
  }
	else if( m_pCheck2[iOrientation] != null) {
    pImage = m_pCheck2[iOrientation];
  }

	if( pImage == null)
	{
		return false;
	}

	// flag 0x1: horizontal edge scaling
	if( ( pImage.m_iFlags & 1) == 0 )
  {
    return CreateStdVTXID(iOrientation,pImage);
  }
	// Each vertex is 5 floats: texture x and y, then output x, y and z. Vertices come in
	// top/bottom pairs, one pair per column edge.
	float fTexX[] = new float[8];     //4 for std, 8 for horiz edge scaling
	float fTexY[] = new float[8];
	float fOutX[] = new float[8];
	float fOutY[] = new float[8];

	pImage.PreRender();
	float fSrcSizeX = pImage.m_fSafeXScaleFactor;
	float fSrcSizeY = pImage.m_fSafeYScaleFactor;

	float fDXThis = m_Position[iOrientation].m_iDX;
	float fDYThis = m_Position[iOrientation].m_iDY;

  // top values will always be 0 to SrcPixelCount for all texture and vertex relation, so set top now
  //         canonicalCoordinate  texture fSrcSizeY    out Y
  fTexY[0] = 0;                  fOutY[0] = 0;    // left top
  fTexY[1] = fSrcSizeY;          fOutY[1] = fDYThis;

  fTexY[2] = 0;                  fOutY[2] = 0;    //slice 1 top
  fTexY[3] = fSrcSizeY;          fOutY[3] = fDYThis;

  fTexY[4] = 0;                  fOutY[4] = 0;    //slice 2 top
  fTexY[5] = fSrcSizeY;          fOutY[5] = fDYThis;

  fTexY[6] = 0;                  fOutY[6] = 0;    // right top
  fTexY[7] = fSrcSizeY;          fOutY[7] = fDYThis;

  // horizontal edge scaling for vertical strips includes 8 vertex points, 2 at each boundary,
  // one in outboard space and one in inboard

      //         canonicalCoordinate  [same in Tex (srcPixel)]    out X
  fTexX[0] = 0;                                   fOutX[0] = 0;        // left side
  fTexX[1] = 0;                                   fOutX[1] = 0;

  fTexX[6] = fSrcSizeX;                           fOutX[6] = fDXThis;  // right side
  fTexX[7] = fSrcSizeX;                           fOutX[7] = fDXThis;

  int iSrsCapDX = pImage.m_iDXSrc; // width of the sub image in the original source

  // resecting off relative amount of edges to find source cap X
  int iSrcEdge0Trim = pImage.m_iXScaleEdge0;
  int iSrcEdge1Trim = iSrsCapDX - pImage.m_iXScaleEdge1;

  int iDstEdge0Trim = pImage.m_iXScaleEdge0;    // amount resected from quad edge for outbound space
  int iDstEdge1Trim = (int)fDXThis - pImage.m_iXScaleEdge1;

  // Edge caps keep their source pixel width on screen and only the middle stretches. With m_iDXSrc
  // 100, edges 20 and 30, fSrcSizeX 0.5 and width 200, the texture x values are 0.1 and 0.35 and
  // the output x values are 20 and 170.
  float fInterVertexTexX = iSrcEdge0Trim*fSrcSizeX/iSrsCapDX;
  float fInterVertexOutX = iDstEdge0Trim;         //outsize space
  fTexX[2] = fInterVertexTexX;
  fTexX[3] = fInterVertexTexX;
  fOutX[2] = fInterVertexOutX;
  fOutX[3] = fInterVertexOutX;

  fInterVertexTexX = iSrcEdge1Trim*fSrcSizeX/iSrsCapDX;
  fInterVertexOutX = iDstEdge1Trim;
  fTexX[4] = fInterVertexTexX;
  fTexX[5] = fInterVertexTexX;
  fOutX[4] = fInterVertexOutX;
  fOutX[5] = fInterVertexOutX;

	float[] vertices = {
			fTexX[0] , fTexY[0] ,
			fOutX[0] , fOutY[0] , 0.f ,
      fTexX[1] , fTexY[1] ,
      fOutX[1] , fOutY[1] , 0.f ,

			fTexX[2] , fTexY[2] ,
			fOutX[2] , fOutY[2] , 0.f ,
      fTexX[3] , fTexY[3] ,
      fOutX[3] , fOutY[3] , 0.f ,

      fTexX[4] , fTexY[4] ,
      fOutX[4] , fOutY[4] , 0.f ,
      fTexX[5] , fTexY[5] ,
      fOutX[5] , fOutY[5] , 0.f ,

      fTexX[6] , fTexY[6] ,
      fOutX[6] , fOutY[6] , 0.f ,
      fTexX[7] , fTexY[7] ,
      fOutX[7] , fOutY[7] , 0.f ,
	};
	// convert to buffer
	FloatBuffer vertexBuffer = GL_Factory.makeFloatBuffer(vertices);

	// generate buffer object name
	GLES20.glGenBuffers(1,m_GLVtxID,iOrientation);

	// bind an array buffer to this id
	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_GLVtxID[iOrientation]);

	// define buffer size (4 bytes per float)
	int iBufferSize = vertices.length * 4;
	// 8 vertices * 5 floats * 4 bytes = 160 bytes.
	GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iBufferSize, vertexBuffer, GLES20.GL_STATIC_DRAW);

	// clear the buffer binding
	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

	// The count is set only after the upload, so a nonzero count always means the buffer holds
	// data.
	m_GLVtxID_Count[iOrientation] = 8;
	return bResult;
}

  /**
   * non-edge scaling vertex creation
   * @param iOrientation  - landscape or portrait
   * @param pImage    - representative images
   * @return true if created
   */
 protected boolean CreateStdVTXID(int iOrientation, GL_Image pImage)
 //=============================================================================
 {
   float fTexX[] = new float[4];       //4, 8 for horiz edge scaling
   float fTexY[] = new float[4];
   float fOutX[] = new float[4];
   float fOutY[] = new float[4];

   pImage.PreRender();
   float fSrcSizeX = pImage.m_fSafeXScaleFactor;
   float fSrcSizeY = pImage.m_fSafeYScaleFactor;

   float fDXThis = m_Position[iOrientation].m_iDX;
   float fDYThis = m_Position[iOrientation].m_iDY;

   // top values will always be 0 to SrcPixelCount for all texture and vertex relation, so set top now
   //         canonicalCoordinate  texture fSrcSizeY    out Y
   fTexY[0] = 0;                  fOutY[0] = 0;    // left top
   fTexY[1] = fSrcSizeY;          fOutY[1] = fDYThis;

   fTexY[2] = 0;                  fOutY[2] = 0;    // right top
   fTexY[3] = fSrcSizeY;          fOutY[3] = fDYThis;


         //         canonicalCoordinate  [same in Tex (srcPixel)]    out X
   fTexX[0] = 0;                                   fOutX[0] = 0;        // left side
   fTexX[1] = 0;                                   fOutX[0] = 0;


   fTexX[2] = fSrcSizeX;                           fOutX[2] = fDXThis;  // right side
   fTexX[3] = fSrcSizeX;                           fOutX[3] = fDXThis;


   float[] vertices = {
       fTexX[0] , fTexY[0] ,
       fOutX[0] , fOutY[0] , 0.f ,
       fTexX[1] , fTexY[1] ,
       fOutX[1] , fOutY[1] , 0.f ,

       fTexX[2] , fTexY[2] ,
       fOutX[2] , fOutY[2] , 0.f ,
       fTexX[3] , fTexY[3] ,
       fOutX[3] , fOutY[3] , 0.f ,
   };
   // convert to buffer
   FloatBuffer vertexBuffer = GL_Factory.makeFloatBuffer(vertices);

   // generate buffer object name
   GLES20.glGenBuffers(1,m_GLVtxID,iOrientation);

   // bind an array buffer to this id
   GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_GLVtxID[iOrientation]);

   // define buffer size (4 bytes per float)
   int iBufferSize = vertices.length * 4;
   // 4 vertices * 5 floats * 4 bytes = 80 bytes.
   GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iBufferSize, vertexBuffer, GLES20.GL_STATIC_DRAW);

   // clear the buffer binding
   GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

   m_GLVtxID_Count[iOrientation] = 4;
   return true;
 }
}
