/*
 * Keeps a tree of rectangular display surfaces, builds it from incoming messages, draws it with
 * OpenGL ES 2.0 clipping and matrix transforms, and reports touches back as outgoing messages.
 * Each surface holds a landscape and a portrait rectangle relative to its parent, and its children
 * sit in a doubly linked list. Rendering and hit testing walk that list head to tail, while touch
 * down and touch up walk it tail to head. Timers, images and every animation go through the
 * renderer that the current client session returns. The renderer feeds animated values back
 * through ProcessAnimationUpdate. Empty methods such as RenderThis, CreateSubSurface and
 * SetSurfaceProps are hooks with do-nothing defaults.
 */
package com.solbetor.surface;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.solbetor.communication.HLCommunicationServer;
import com.solbetor.communication.messages.HLMessage;
import com.solbetor.controller.ClientSession;
import com.solbetor.geometry.RectI;
import com.solbetor.geometry.Surface_Timer;
import com.solbetor.opengl.GL_Clip;
import com.solbetor.opengl.GL_Factory;
import com.solbetor.opengl.GL_FrameBuffer;
import com.solbetor.opengl.GL_Image;
import com.solbetor.opengl.GL_Transform;
import com.solbetor.opengl.HLSurfaceRenderer;
import com.solbetor.opengl.HLSurfaceView;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One node of the surface tree, with its attribute mask, state bits, alpha, two orientation
 * rectangles, optional transform and rotations, and the GL objects it owns.
 */
public class CSurf {
	/**
	 * Bits of m_iState. A child built under a MASTER parent becomes SLAVE. Adding or deleting a
	 * child of a MASTER sets both DIRTY bits. SetPosition on a SLAVE sets the parent's DIRTY bit
	 * for the orientation that changed.
	 */
	public static int STATE_X_ALIGN_MASTER = 1;
	public static int STATE_X_ALIGN_SLAVE = 2;
	public static int STATE_X_ALIGN_ADJUSTABLE=4;
	public static int STATE_X_ALIGN_DIRTY_0=8;			// need to realign in X
	public static int STATE_X_ALIGN_DIRTY_1=16;			// need to realign in X
	public static int STATE_HAS_TOUCH=32;
	public static int STATE_SIZECHANGED=64;				// size has changed
	
	/**
	 * HitTest returns IGNORE, WILLHANDLE or EXCLUSIVE; nothing in this class returns
	 * EXCLUSIVE_PASSTHROUGH.
	 */
	public static int HITTEST_IGNORE=0;
	public static int HITTEST_WILLHANDLE=1;  // This is a response from HitTest
	public static int HITTEST_EXCLUSIVE=2;
	public static int HITTEST_EXCLUSIVE_PASSTHROUGH=3;
		
	/**
	 * These values index m_Position and are passed as the orientation argument throughout, so only
	 * 0 and 1 are valid.
	 */
	public static int ORIENTATION_LANDSCAPE=0;
	public static int ORIENTATION_PORTRAIT=1;


	
	/**
	 * Matched by FindSurface and written after the parent's ID in every outgoing touch or position
	 * message.
	 */
	public int m_iID;
	/**
	 * Bits as this class tests them: 0x20 and 0x40 skip rendering in landscape and portrait, 0x100
	 * and 0x200 enable clipping in each orientation, 0x2000 forces clipping, 0x400 accepts
	 * touches, and 0x1000 makes a hit exclusive.
	 */
	protected int m_iAttribs;
	protected int m_iState;
	
	/**
	 * Kept in 0..255 terms, because Render scales it by the parent's alpha and divides by 255.
	 */
	public int          m_iAlpha;
	
	/**
	 * Sibling links inside the parent's child list; null at either end.
	 */
	protected CSurf m_pNextSurface;
	protected CSurf m_pPrevSurface;
	/**
	 * Ends of the child list; both are null together when there are no children.
	 */
	protected CSurf m_pChildHead;
	protected CSurf m_pChildTail;

	protected CSurf m_pParent;

	
	/**
	 * Index 0 holds the landscape rectangle and index 1 the portrait one, each relative to the
	 * parent's origin.
	 */
	public RectI      m_Position[];
	
	Surface_Timer      m_pTimer;   // a single timer for this surface
	
	GL_FrameBuffer m_pFrameBuffer;   // The frame buffer in which this surface is rendered
	/**
	 * Offset in pixels and scale in thousandths, applied about the surface's center in Render;
	 * null means no scale or offset.
	 */
	public GL_Transform m_pTransform;
	
	HLMessage m_pAnimationMsg; 			// A message which is used to animate this sufface
	
	int       m_iRotationX;   // A Rotation of this surface relative to model. Landscape/Portrate Alike
	int       m_iRotationY;   // A Rotation of this surface relative to model. Landscape/Portrate Alike
	int       m_iRotationZ;   // A Rotation of this surface relative to model. Landscape/Portrate Alike

	/**
	 * Holds one GL buffer name once AllocClipper has run, and is null before that or after the
	 * context is lost.
	 */
	int	  m_ClipVtxID[]; // OpenGL Vertex buffer used for clipping this surface
	int       m_iClipDX;  // Buffer DX (only regenerate buffer when buffer is resized)
	int       m_iClipDY;  // Buffer DY (only regenerate buffer when buffer is resized)

	/**
	 * The surface is not linked into the parent's child list here; AddSubSurfaces does that after
	 * the surface is set up.
	 */
	public CSurf(CSurf pParent, int iID, RectI rectLS, RectI rectPT) {
		m_iID=0;
		m_iAttribs=0;
		m_iAlpha=255;
		m_pNextSurface=null;
		m_pPrevSurface=null;
		m_pChildHead=null;
		m_pChildTail=null;
		m_iState=0;
		m_pParent=null;
		m_Position = new RectI[2];
		
		m_pTimer=null;
		m_pFrameBuffer=null;
		m_pTransform=null;
		m_pAnimationMsg=null;
		
		m_iRotationX=0;
		m_iRotationY=0;
		m_iRotationZ=0;
		
		m_ClipVtxID=null;
		m_iClipDX=0;
		m_iClipDY=0;
		
		
		
		m_Position[0]=rectLS;
		m_Position[1]=rectPT;
		
		m_iID=iID;
		m_pParent=pParent;
		// Inherits slave status only from the parent's MASTER bit as it stands at construction
		// time.
		if(m_pParent!=null && (m_pParent.m_iState & CSurf.STATE_X_ALIGN_MASTER)!=0){
			m_iState|=CSurf.STATE_X_ALIGN_SLAVE;
		}
		
	}
	
	/**
	 * Returns null when there is no server instance, no session or no renderer, so every caller
	 * must check the result.
	 */
	static HLSurfaceRenderer GetRenderer(){
		HLSurfaceRenderer pRenderer=null;
		HLCommunicationServer pComm=HLCommunicationServer.instance();
		if(pComm!=null){
			ClientSession pSession=pComm.getClientSession();
			if(pSession!=null){
				pRenderer=pSession.getRenderer();
			}
		}
		return pRenderer;
	}
	static HLSurfaceView GetSurfaceView(){
		HLSurfaceView pView=null;
		HLCommunicationServer pComm=HLCommunicationServer.instance();
		if(pComm!=null){
			ClientSession pSession=pComm.getClientSession();
			if(pSession!=null){
				pView=pSession.getSurfaceView();
			}
		}
		return pView;
	}
	/**
	 * Reads iCount child records from msg in depth-first order. Each record holds the ID, a packed
	 * word, two rectangles, three optional rotations, the attribute mask, then the type's own
	 * properties, followed at once by that child's own children.
	 */
	public void AddSubSurfaces(HLMessage msg, boolean bAddToHead, int iCount){
		while(iCount>0){
			int	iID_Child=msg.getInt();
			int iTypeAndFlags=msg.getInt();
			// Packed layout: bits 0-7 type, 8-18 child count, 19 rotation present, 20-27 alpha,
			// 28-31 format. For example, 0x1FF00305 gives type 5, 3 children, no rotation, alpha
			// 255 and format 1, so full-size rectangles follow.
			int iType=iTypeAndFlags&0xff;
			int iChildCount=(iTypeAndFlags>>8)&0x7ff;
			int bRotation=(iTypeAndFlags>>19)&1;
			int iAlpha=(iTypeAndFlags>>20)&0xff;
			int iFormatFlags=(iTypeAndFlags>> 28)&0xf;
			RectI r1,r2;
			// Format bit 1 chooses between full and short rectangle encodings, and SetSurfaceProps
			// gets the same flags to read its own fields.
			if((iFormatFlags&1)!=0){
				r1=msg.getRect();
				r2=msg.getRect();
			}else{
				r1=msg.getShortRect();
				r2=msg.getShortRect();
			}
			int iXRot=0;
			int iYRot=0;
			int iZRot=0;
			if(bRotation!=0){
				iXRot=msg.getInt();
				iYRot=msg.getInt();
				iZRot=msg.getInt();
			}
			int iAttribs=msg.getInt();
		
			// The factory is tried first, and the overridable CreateSubSurface only if the factory
			// returns null. An unknown type stops the loop, so the rest of this level's records
			// are left unread.
			CSurf pNewSurf=SurfaceFactory.CreateSurface(iType,this,iID_Child,r1,r2);
			if(pNewSurf==null){
				pNewSurf=CreateSubSurface(iType,iID_Child,r1,r2);
				if(pNewSurf==null){
					System.out.println("ERROR: Bad type found in AddSurfaces()");
					return;
				}
			}
			
			pNewSurf.m_iRotationX=iXRot;
			pNewSurf.m_iRotationY=iYRot;
			pNewSurf.m_iRotationZ=iZRot;
			pNewSurf.SetAttribMask(iAttribs);
			pNewSurf.SetAlpha(iAlpha);
			// Properties must be read before the recursive call, because the child records follow
			// them in the stream.
			pNewSurf.SetSurfaceProps(msg,iFormatFlags);
			
			// Grandchildren are always appended at the tail, so they keep message order.
			pNewSurf.AddSubSurfaces(msg,false,iChildCount);
			
			// With bAddToHead each new record goes in front of the previous one, so records A then
			// B end up as the list B, A.
			if(bAddToHead){
				addChildHead(pNewSurf);
			}else{
				addChildTail(pNewSurf);
			}
			iCount--;
		}
	}
	
    public CSurf CreateSubSurface(int iType,int iID_Child,RectI r1, RectI r2){
    	return null;
    }
	
	/**
	 * Only the old head's back link and the new node's forward link are written; the new node's
	 * own back link is left as it was.
	 */
	public void addChildHead(CSurf s){
		if((m_iState & STATE_X_ALIGN_MASTER)!=0){
			m_iState|=STATE_X_ALIGN_DIRTY_0 | STATE_X_ALIGN_DIRTY_1;
		}
		if(m_pChildHead==null){
			m_pChildHead=s;
			m_pChildTail=s;
		}else{
			CSurf pChildren=m_pChildHead;
			m_pChildHead=s;
			pChildren.m_pPrevSurface=s;
			s.m_pNextSurface=pChildren;
		}
	}
	
	public void addChildTail(CSurf s){
		if((m_iState & STATE_X_ALIGN_MASTER)!=0){
			m_iState|=STATE_X_ALIGN_DIRTY_0 | STATE_X_ALIGN_DIRTY_1;
		}
		if(m_pChildHead==null){
			m_pChildHead=s;
			m_pChildTail=s;
		}else{
			m_pChildTail.m_pNextSurface=s;
			s.m_pPrevSurface=m_pChildTail;
			m_pChildTail=s;
		}
	}
	
	/**
	 * Returns false if this surface or any ancestor has alpha below 1. Attribute bits and
	 * orientation are not considered.
	 */
	public boolean isShowing(){
		boolean bShowing=true;
		
		if(m_iAlpha<1){
			bShowing=false;
		}else if(m_pParent!=null){
			bShowing=m_pParent.isShowing();
		}
		return bShowing;
	}

	/*
	 * Render a surface 
	 * IN:   orientation     -  The orientation we should render in
	 *		 _iAlpha         -  The parent's alpha, it is premultiplied
	 *       pClipper        -  The clipper object
	 */
	
	public void Render(int orientation, int _iAlpha, GL_Clip pClipper, float pMatrix[]){
		// Set in both branches below; a nonzero value means this subtree is drawn with a clip
		// vertex buffer.
		int iClip;
		switch(orientation){
			case 0:	// landscape
				if((m_iAttribs & 0x20)!=0)return;
				break;
			case 1:	// portrait
				if((m_iAttribs & 0x40)!=0)return;
				break;
		}
		
		// Integer premultiply: a surface at 128 under a parent at 255 draws at 128, and its child
		// at 128 then draws at 128*128/255 = 64.
		int iAlpha=m_iAlpha*_iAlpha/255;
		if(iAlpha<1)return;
		
		RectI pRect=m_Position[orientation];
		// Zero or negative size skips the surface and its whole subtree, before any clip is
		// pushed.
		if(pRect.m_iDX<1)return;
		if(pRect.m_iDY<1)return;
		

		// Axis-aligned path: no transform and no rotation, so the clipper's rectangle push is used
		// directly.
		if(m_pTransform==null && m_iRotationX==0 && m_iRotationY==0 && m_iRotationZ==0){
			iClip=pClipper.PushClip(pRect.m_iX,pRect.m_iY,pRect.m_iDX,pRect.m_iDY);
			
			// A result of 2 ends the subtree here, and the push is undone first so the clipper
			// stack stays balanced.
			if(iClip==2){
				pClipper.PopClip(pRect.m_iX,pRect.m_iY);
				return;
			}
			// The 0x2000 bit forces clipping. Otherwise clipping stays on only if the
			// orientation's own bit (0x100 or 0x200) is set.
			if((m_iAttribs & 0x2000)!=0){
				iClip=1;
			}else if(orientation==0){
				if((m_iAttribs & 0x100)==0){
					iClip=0;
				}
			}else{
				if((m_iAttribs & 0x200)==0){
					iClip=0;
				}
			}
	
		}else{
			// Transformed path. The matrix moves to the center plus the transform offset, scales
			// in thousandths, rotates X then Y then Z in degrees, and moves back, so scale and
			// rotation pivot on the center. A 200x100 surface with scale 500 pivots at (100,50)
			// and is halved.
			int iXMid=pRect.m_iDX/2;
			int iYMid=pRect.m_iDY/2;
			
			int iXFormOffX=0;
			int iXFormOffY=0;
			
			if(m_pTransform!=null){
				iXFormOffX=m_pTransform.m_iOffsetX;
				iXFormOffY=m_pTransform.m_iOffsetY;
			}
			
			Matrix.translateM(pMatrix, 0,  iXMid+iXFormOffX,  iYMid+iXFormOffY, 0f);

			if(m_pTransform!=null){
				float fScaleX=((float)m_pTransform.m_iScaleX)/1000f;
				float fScaleY=((float)m_pTransform.m_iScaleY)/1000f;
				Matrix.scaleM(pMatrix,0, fScaleX, fScaleY, 1.0f);
			}
			
			if(m_iRotationX!=0){
				Matrix.rotateM(pMatrix, 0, m_iRotationX, 1f, 0f, 0f);
			}
			if(m_iRotationY!=0){
				Matrix.rotateM(pMatrix, 0, m_iRotationY, 0f, 1f, 0f);
			}
			if(m_iRotationZ!=0){
				Matrix.rotateM(pMatrix, 0, m_iRotationZ, 0f, 0f, 1f);
			}
			
			Matrix.translateM(pMatrix, 0, -iXMid, -iYMid, 0f);
			
			// On this path the push result is kept as returned, and only the 0x2000 bit changes
			// it.
			iClip=pClipper.PushClip(pRect.m_iX,pRect.m_iY,pRect.m_iDX,pRect.m_iDY);

			if((m_iAttribs & 0x2000)!=0){
				iClip=1;
			}
		}

		if(iClip!=0){
			// The buffer is rebuilt only when the size differs from the last allocation.
			AllocClipper(pRect.m_iDX,pRect.m_iDY);
			pClipper.SetClip(m_ClipVtxID,pMatrix);
		}
		
		RenderThis(orientation,iAlpha,pClipper,pMatrix);
		
		// Each child starts from a fresh copy of this surface's matrix, translated by the child's
		// own offset, so sibling offsets never add up.
		float pSubMatrix[]=new float[16];
		for(CSurf pSurf=m_pChildHead; pSurf!=null; pSurf=pSurf.m_pNextSurface){
			System.arraycopy(pMatrix, 0, pSubMatrix, 0,pMatrix.length);
			RectI pRectChild=pSurf.m_Position[orientation];
			Matrix.translateM(pSubMatrix, 0, pRectChild.m_iX, pRectChild.m_iY, 0f);
			pSurf.Render(orientation,iAlpha,pClipper,pSubMatrix);
		}

		// Without a transform the clip is released before the pop; with a transform the pop comes
		// first.
		if(m_pTransform==null){
			if(iClip!=0){
				pClipper.ReleaseClip();
			}
			pClipper.PopClip(pRect.m_iX,pRect.m_iY);
		}else{
			pClipper.PopClip(pRect.m_iX,pRect.m_iY);

			if(iClip!=0){
				pClipper.ReleaseClip();
			}
		}
	}
	
	/*
	 * Called to render this surface, does not render parent or children
	 * IN:   orientation     -  The orientation we should render in
	 *		 iAlpha          -  The parent's alpha, it is premultiplied
	 *       pClipper        -  The clipper object
	 */
	public void RenderThis(int orientation, int iAlpha, GL_Clip pClipper, float[]pMatrix){
		return;
	}
	
	/**
	 * Older GL10-style hook; Render never calls it.
	 */
	public void RenderThis(GL10 gl, int orientation, int iAlpha, GL_Clip pClipper){
		return;
	}

	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	
	public int HitTest(int iX,int iY, int iOrientation){
		int hitTest;
		if(!IsPointInside(iX,iY,iOrientation)){
			hitTest=HITTEST_IGNORE;
		}else if(!isShowing()){
			hitTest=HITTEST_IGNORE;
		}else{
		
			for(CSurf pSurf=m_pChildHead; pSurf!=null; pSurf=pSurf.m_pNextSurface){
				RectI r=pSurf.m_Position[iOrientation];
				int iXChild=iX-r.m_iX;
				int iYChild=iY-r.m_iY;
				hitTest=pSurf.HitTest(iXChild,iYChild,iOrientation);
				if(hitTest!=HITTEST_IGNORE)return hitTest;
			}
			// With no child claiming the point, this surface answers from its own bits: 0x400 with
			// 0x1000 gives EXCLUSIVE, 0x400 alone gives WILLHANDLE, and anything else gives
			// IGNORE.
			if((m_iAttribs & 0x400)!=0){
				if((m_iAttribs & 0x1000)!=0){
					hitTest=CSurf.HITTEST_EXCLUSIVE;
				}else{
					hitTest=CSurf.HITTEST_WILLHANDLE;
				}
			}else{
				hitTest=CSurf.HITTEST_IGNORE;
			}
		}
		return hitTest;
	}
	
	/**
	 * Payload is the parent ID, own ID, then the state value; the parent must be non-null.
	 */
	protected HLMessage createNotifyMessage(short sMsgType, int state){
		HLMessage msg = new HLMessage((short)0,sMsgType);
	    msg.putInt(m_pParent.m_iID);
	    msg.putInt(m_iID);
	    msg.putInt(state);
	    return msg;
	}
	protected void notify(short sMsgType, int state){
		HLMessage msg=createNotifyMessage(sMsgType, state);
		HLCommunicationServer.instance().sendMessage(msg);
	}

	/**
	 * Payload carries only x and y of the chosen orientation's rectangle, not its size.
	 */
	protected void notifyPosition(int iOrientation){
		HLMessage msg = new HLMessage((short)0,(short)20207);
		msg.putInt(m_pParent.m_iID);
		msg.putInt(m_iID);
		msg.putInt(m_Position[iOrientation].m_iX);
		msg.putInt(m_Position[iOrientation].m_iY);
		HLCommunicationServer.instance().sendMessage(msg);
	}
	/**
	 * Children are tried tail to head, so the one appended last gets the first chance. The surface
	 * that accepts sets STATE_HAS_TOUCH, so only it reports later move and up events.
	 */
	public boolean OnTouchDown(int iX,int iY, int iOrientation){
		if(m_iAlpha<=0)return false;
		if(!IsPointInside(iX,iY,iOrientation))return false;
		
		for(CSurf pSurf=m_pChildTail; pSurf!=null; pSurf=pSurf.m_pPrevSurface){
			RectI r=pSurf.m_Position[iOrientation];
			int iXChild=iX-r.m_iX;
			int iYChild=iY-r.m_iY;
			if(pSurf.OnTouchDown(iXChild,iYChild,iOrientation)){
				return true;
			}
		}
		if((m_iAttribs & 0x400)==0)return false;
		m_iState|=STATE_HAS_TOUCH;
		
		// Payload is parent ID, own ID, 1 for pressed, then the local point.
		HLMessage msg = new HLMessage((short)0,(short)20204);
		msg.putInt(m_pParent.m_iID);
		msg.putInt(m_iID);
		msg.putInt(1);
		msg.putInt(iX);
		msg.putInt(iY);
		HLCommunicationServer.instance().sendMessage(msg);
		
		return true;
	}
	/**
	 * No bounds test here, so a release outside the surface still reaches the surface holding the
	 * touch.
	 */
	public boolean OnTouchUp(int iX,int iY, int iOrientation){
		for(CSurf pSurf=m_pChildTail; pSurf!=null; pSurf=pSurf.m_pPrevSurface){
			RectI r=pSurf.m_Position[iOrientation];
			int iXChild=iX-r.m_iX;
			int iYChild=iY-r.m_iY;
			if(pSurf.OnTouchUp(iXChild,iYChild,iOrientation)){
				return true;
			}
		}
		if((m_iAttribs & 0x400)==0)return false;
		// Surfaces that never accepted the down event send nothing.
		if((m_iState & STATE_HAS_TOUCH)==0)return false;
		
		HLMessage msg = new HLMessage((short)0,(short)20204);
		msg.putInt(m_pParent.m_iID);
		msg.putInt(m_iID);
		msg.putInt(0);
		msg.putInt(iX);
		msg.putInt(iY);
		HLCommunicationServer.instance().sendMessage(msg);
		
		m_iState&=~STATE_HAS_TOUCH;
		// Returns false even after sending, so the parent goes on to earlier siblings and then to
		// itself.
		return false;
	}
	public boolean OnTouchCancel(int iX,int iY, int iOrientation){
		return OnTouchUp(iX,iY, iOrientation);
	}
	
	/**
	 * Unlike down and up, children are walked head to tail. The message is the same as on touch
	 * down, with state 1.
	 */
	public boolean OnTouchMove(int iX,int iY, int iOrientation){
		for(CSurf pSurf=m_pChildHead; pSurf!=null; pSurf=pSurf.m_pNextSurface){
			RectI r=pSurf.m_Position[iOrientation];
			int iXChild=iX-r.m_iX;
			int iYChild=iY-r.m_iY;
			if(pSurf.OnTouchMove(iXChild,iYChild,iOrientation)){
				return true;
			}
		}
		if((m_iAttribs & 0x400)==0)return false;
		if((m_iState & STATE_HAS_TOUCH)==0)return false;
		
		HLMessage msg = new HLMessage((short)0,(short)20204);
		msg.putInt(m_pParent.m_iID);
		msg.putInt(m_iID);
		msg.putInt(1);
		msg.putInt(iX);
		msg.putInt(iY);
		HLCommunicationServer.instance().sendMessage(msg);

		return false;
	}
	public void OnAnimationComplete(int iAnimationType){
		return;
	}
	
	/**
	 * Both edges are inclusive: with DX 100, x from 0 through 100 counts as inside.
	 */
	public boolean IsPointInside(int iX, int iY, int iOrientation){
		return (iX>=0 && iY>=0 && iX<=m_Position[iOrientation].m_iDX && iY<=m_Position[iOrientation].m_iDY);
	}

	/**
	 * Any earlier timer is cancelled first, so a surface has at most one. With no renderer the
	 * timer object is kept but never scheduled.
	 */
	void SetTimer(int iDelay, boolean bRepeating){
		CancelTimer();
		
		m_pTimer=new Surface_Timer(this, bRepeating);
		
		HLSurfaceRenderer pRenderer=GetRenderer();
		if(pRenderer!=null){
			pRenderer.SetTimer(m_pTimer,iDelay, bRepeating);
		}
	}
	
	/**
	 * Purging after cancel lets the renderer drop the cancelled entry.
	 */
	void CancelTimer(){
		if(m_pTimer!=null){
			m_pTimer.cancel();
			m_pTimer=null;
			HLSurfaceRenderer pRenderer=GetRenderer();
			if(pRenderer!=null){
				pRenderer.PurgeTimers();
			}
		}
	}
	
	/**
	 * A one-shot timer's reference is cleared when it fires, so CancelTimer won't touch it later;
	 * a repeating one stays.
	 */
	public void OnTimer(){
		if(m_pTimer!=null){
			if(!m_pTimer.Repeating()){
				m_pTimer=null;
			}
		}
	}
	
	/**
	 * Returns null when there is no renderer or no image with that ID; PreRender runs only on a
	 * found image.
	 */
	protected static GL_Image GetImage(int iID, boolean bPreRender){
		GL_Image pImage=null;
		
		HLSurfaceRenderer pRenderer=GetRenderer();
		if(pRenderer==null)return pImage;
		
		pImage=pRenderer.getImage(iID);
		if(pImage!=null && bPreRender){
			pImage.PreRender();
		}
		return pImage;
	}
	

	public void OnOrientationChanged(int iFrom,int iTo){
		for(CSurf pSurf=m_pChildHead; pSurf!=null; pSurf=pSurf.m_pNextSurface){
			pSurf.OnOrientationChanged(iFrom,iTo);
		}
	}
	
	/**
	 * GL resources and the timer are released before recursing into the children, and the list is
	 * emptied only after every child has been visited.
	 */
	public void OnDelete(){
		m_ClipVtxID=GL_Factory.DeleteVertexBuffer(m_ClipVtxID);
		if(m_pFrameBuffer!=null){
			m_pFrameBuffer.ReleaseAll();
			m_pFrameBuffer=null;
		}
		CancelTimer();
		
		for(CSurf pSurf=m_pChildHead; pSurf!=null; pSurf=pSurf.m_pNextSurface){
			pSurf.OnDelete();
		}
		m_pChildHead=null;
		m_pChildTail=null;
	}
	/*
	 * Rasterization System. 
	 */
	public void RetainImage(){
		
	}
	public void ReleaseImage(){
	
	}
	/*
	 * OpenGL.
	 */
	public void OnGLContextLost(){
		m_pFrameBuffer=null;
		m_ClipVtxID=null;
		for(CSurf pSurf=m_pChildHead; pSurf!=null; pSurf=pSurf.m_pNextSurface){
			pSurf.OnGLContextLost();
		}
	}
	
	/**
	 * Children are handed to the renderer's trash rather than deleted here, and their own sibling
	 * links are left as they are.
	 */
	public void DeleteAllChildren(HLSurfaceRenderer pRenderer){
		for(CSurf pSurf=m_pChildHead; pSurf!=null; pSurf=pSurf.m_pNextSurface){
			pRenderer.AddToTrash(pSurf);
		}
		m_pChildHead=null;
		m_pChildTail=null;
	}
	
	/**
	 * Every child with a matching ID is unlinked, not just the first. pNext is saved before
	 * unlinking so the walk can continue.
	 */
	public void DeleteChildSurface(int iID, HLSurfaceRenderer pRenderer){
		if((m_iState & STATE_X_ALIGN_MASTER)!=0){
			m_iState|=STATE_X_ALIGN_DIRTY_0 | STATE_X_ALIGN_DIRTY_1;
		}
		for(CSurf pSurf=m_pChildHead; pSurf!=null;){
			CSurf pNext=pSurf.m_pNextSurface;
			if(pSurf.m_iID==iID){
				CSurf pPrev=pSurf.m_pPrevSurface;
				if(pPrev==null){
					m_pChildHead=pNext;
					if(m_pChildHead!=null)m_pChildHead.m_pPrevSurface=null;
				}else{
					pPrev.m_pNextSurface=pNext;
				}
				if(pNext==null){
					m_pChildTail=pPrev;
					if(m_pChildTail!=null)m_pChildTail.m_pNextSurface=null;
				}else{
					pNext.m_pPrevSurface=pPrev;
				}
				pRenderer.AddToTrash(pSurf);
			}
			pSurf=pNext;
		}
	}

		
	/**
	 * Depth-first preorder search that returns this surface, the first descendant with that ID, or
	 * null.
	 */
	public CSurf FindSurface(int iID){
		CSurf pRes=this;
		
		if(iID!=m_iID){
			for(CSurf pSurf=m_pChildHead; pSurf!=null; pSurf=pSurf.m_pNextSurface){
				pRes=pSurf.FindSurface(iID);
				if(pRes!=null)return pRes;
			}
			pRes=null;
		}
		return pRes;
	}
	///////////////////////////////////////////////////////////////////////////
	//
	// Attributes
	//
	///////////////////////////////////////////////////////////////////////////
	
	public void SetAttribMask(int iAttribs){
		m_iAttribs=iAttribs;
	}
	/**
	 * Attribute 1 animates alpha from its current value over iTime with orientation -1. The 0x100
	 * and 0x200 codes set or clear their bit, 0x80 drops the transform, and 8 or 0x10 set or clear
	 * both bits together. Other codes are ignored.
	 */
	public void SetAttributeWithTime(int iAttrib,int iVal, int iTime, int iOrientation){
		switch(iAttrib){
			case 	1:
				Animate(2,-1,m_iAlpha,iVal,iTime,0);	// alpha animation
				break;
			case	0x100:
				if(iVal==0){
					m_iAttribs&=~0x100;
				}else{
					m_iAttribs|=0x100;
				}
				break;
			case 	0x200:
				if(iVal==0){
					m_iAttribs&=~0x200;
				}else{
					m_iAttribs|=0x200;
				}
				break;
			case 	0x80:
				m_pTransform=null;
				break;
			case    8:
			case	0x10:
				if(iVal==0){
					m_iAttribs&=~(0x08 | 0x10);
				}else{
					m_iAttribs|=(0x08 | 0x10);
				}
				break;
				
		}
	}
	public void SetAttributeWithTimeExt(int iAttrib,int iVal1,int iVal2, int iTime, int iOrientation){
		
	}
	public void SetAlpha(int iAlpha){
		m_iAlpha=iAlpha;
	}
	/*
	 *  This routine interprets all of the properties given a surface. 
	 *  The default is to do nothing.  Surfaces which have properties 
	 *  should override this and interpret them according to the format flags.
	 */
	public void SetSurfaceProps(HLMessage pMSG, int iFormatFlags){
		
	}	
	public void UpdateImageData(HLMessage pMSG){
		
	}
	
	public void UpdateImageDataSub(HLMessage pMSG){
		
	}
	public int Alpha(){
		return m_iAlpha;
	}
	public int DX(int iOrientation){
		return m_Position[iOrientation].m_iDX;
	}
	public int DY(int iOrientation){
		return m_Position[iOrientation].m_iDY;
	}
	
	/**
	 * Adds each rectangle's x on the way up but never the root's, because the root has no parent.
	 * A child at 10 inside a surface at 30 under the root gives XScreen(o,0) = 40.
	 */
	public int XScreen(int iOrientation,int iX){
		if(m_pParent!=null){
			iX+=m_Position[iOrientation].m_iX;
			iX=m_pParent.XScreenClient(iOrientation,iX);
		}
		return iX;
	}	
	
	public int YScreen(int iOrientation,int iY){
		if(m_pParent!=null){
			iY+=m_Position[iOrientation].m_iY;
			iY=m_pParent.YScreenClient(iOrientation,iY);
		}
		return iY;
	}	
	/**
	 * Same sum as XScreen; the parent's own offset is added when the chain reaches it.
	 */
	public int XScreenClient(int iOrientation,int iX){
		if(m_pParent!=null){
			iX+=m_Position[iOrientation].m_iX;
			iX=m_pParent.XScreenClient(iOrientation,iX);
		}
		return iX;
	}	
	
	public int YScreenClient(int iOrientation,int iY){
		if(m_pParent!=null){
			iY+=m_Position[iOrientation].m_iY;
			iY=m_pParent.YScreenClient(iOrientation,iY);
		}
		return iY;
	}	
	public enum POSITION_CONTEXT { CONTEXT_COMMAND,CONTEXT_ANIMATION};
	/**
	 * Returns false and marks nothing when the rectangle is unchanged. Otherwise it stores a copy,
	 * so later changes to rect don't reach this surface. ctx is not read here.
	 */
	public boolean SetPosition(RectI rect, int iOrientation, POSITION_CONTEXT ctx){
		if(m_Position[iOrientation].IsEqualTo(rect))return false;
		
		int iDirtyMask=STATE_X_ALIGN_DIRTY_0;
		if(iOrientation==1){
			iDirtyMask=STATE_X_ALIGN_DIRTY_1;
		}
		if((m_iState & STATE_X_ALIGN_SLAVE)!=0){
			m_pParent.m_iState|=iDirtyMask;
		}
		m_Position[iOrientation]=new RectI(rect);
		
		return true;
	}
	
	/**
	 * Sets the angle at once; an axis other than 0, 1 or 2 is ignored.
	 */
	public void SetRotation(int iAxis, int iAng){
		switch(iAxis){
			case 0:
				m_iRotationX=iAng;
				break;
			case 1:
				m_iRotationY=iAng;
				break;
			case 2:
				m_iRotationZ=iAng;
				break;
		}
	}

	
	/**
	 * Maps the axis to animation type 13, 14 or 15 and starts from the current angle. An unknown
	 * axis does nothing, and the animation gets flags 0.
	 */
	public void SetRotation(int iAxis, int iOrientation, int iAng, int iTime, int iFlags){
		int iType;
		switch(iAxis){
			case 0:
				iType=13;	// rotation X animation
				break;
			case 1:
				iType=14;	// rotation Y animation
				break;
			case 2:
				iType=15;	// rotation Z animation
				break;
			default:
				return;
		}
		
		int iStart=GetRotation(iAxis);
		Animate(iType,iOrientation,iStart,iAng,iTime,0);
	}
	
	public int GetRotation(int iAxis){
		int iRotation=0;
		switch(iAxis){
		case 0:
			iRotation= m_iRotationX;
			break;
		case 1:
			iRotation= m_iRotationY;
			break;
		case 2:
			iRotation= m_iRotationZ;
			break;
		}
		return iRotation;
	}
	
	/**
	 * Builds a transform that maps this surface's screen rectangle onto another surface's. If the
	 * other surface is not found, both rectangles are this surface's own.
	 */
	public void SetTransform(int iSurfID,int iOrientation){
		HLSurfaceRenderer pRenderer=GetRenderer();
		if(pRenderer!=null){
			CSurf pMain=pRenderer.m_pSurface;
			CSurf pOther=pMain.FindSurface(iSurfID);
			
			if(pOther==null){
				m_pTransform=null;
			}
			int iX0This=XScreen(iOrientation,0);
			int iY0This=YScreen(iOrientation,0);
			int iDXThis=m_Position[iOrientation].m_iDX;
			int iDYThis=m_Position[iOrientation].m_iDY;
			
			int iX0Other=iX0This;
			int iY0Other=iY0This;
			int iDXOther=iDXThis;
			int iDYOther=iDYThis;
			
			if(pOther!=null){
				iX0Other=pOther.XScreen(iOrientation,0);
				iY0Other=pOther.YScreen(iOrientation,0);
				iDXOther=pOther.m_Position[iOrientation].m_iDX;
				iDYOther=pOther.m_Position[iOrientation].m_iDY;
			}
			
			RectI rThis=new RectI(iX0This,iY0This,iDXThis,iDYThis);
			RectI rOther=new RectI(iX0Other,iY0Other,iDXOther,iDYOther);
					
			m_pTransform=new GL_Transform(rThis,rOther);
		}
		
	}
	
	/**
	 * In the wait path, a copy of the message and its read position is stored, and this surface is
	 * handed to the renderer. The call then requests a frame, sleeps 100 ms, sets the animation
	 * lock and blocks the calling thread until the lock is released.
	 */
	public void ExecuteAnimationBlock(HLMessage msg, int iOrientation, boolean bWait){
		HLSurfaceRenderer pRenderer=GetRenderer();
		HLSurfaceView     pView=GetSurfaceView();
		
		if(pRenderer!=null && pView!=null){
			if(bWait){
				if(pRenderer.m_pAnimationSurface!=null){
					System.out.println("WARNING: AnimationSurface Pending");
				}
				m_pAnimationMsg=msg.CreateCopy();
				m_pAnimationMsg.m_iReadIndex=msg.m_iReadIndex;
				pRenderer.m_pAnimationSurface=this;
				pView.requestRender();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				pRenderer.SetAnimationLock();
				pRenderer.WaitAnimationLock();
			}else{
				ExecuteAnimationBlock(msg, iOrientation);
			}
		}
	}
	/**
	 * Replays the stored copy at most once, then clears it.
	 */
	public void ExecuteAnimationBlock(int iOrientation){
		if(m_pAnimationMsg!=null){
			ExecuteAnimationBlock(m_pAnimationMsg,iOrientation);
			m_pAnimationMsg=null;
		}
	}
	
	/**
	 * Layout: flags, object count, then for each object its type, flags, an unused start time,
	 * surface ID, a rectangle and two ints.
	 */
	public void ExecuteAnimationBlock(HLMessage msg, int iOrientation){
			int iAnimationFlags=msg.getInt();
			int iNObjects=msg.getInt();
		
			long lDuration=250;
			if( (0x10000&iAnimationFlags)!=0)lDuration=125;	// fast
			// Checked after the fast bit, so when both bits are set 450 ms wins.
			if( (0x40000&iAnimationFlags)!=0)lDuration=450;	// slow
			
			for(int i=0;i<iNObjects;i++){
				int iType		= msg.getInt();
				int iFlags		= msg.getInt();
				msg.getInt();	// start time, not used
				
				int iSurfID		= msg.getInt();
				RectI r2  		= msg.getRect();
				int iA1			= msg.getInt();
				int iA2			= msg.getInt();
				
				CSurf pSurf=FindSurface(iSurfID);
				
				if(pSurf!=null){
					// Flag bit 2 applies each change at once instead of animating it.
					if((iFlags & 2)!=0){
						// set immediately, no animation
						if(iType==2){
							HLSurfaceRenderer pRenderer=GetRenderer();
							if(pRenderer!=null){
								// A running alpha animation is stopped first, so it can't
								// overwrite the value set next.
								pRenderer.StopAnimation(pSurf,2);
							}
							pSurf.SetAlpha(iA2);
						}
						if(iType==34){
							pSurf.SetRotation(iA1,iA2);
						}
						if(iType==1){
							pSurf.SetPosition(r2,iOrientation,POSITION_CONTEXT.CONTEXT_COMMAND);
						}
						if(iType==4){
							pSurf.SetAttributeWithTime(iA1, iA2, 0, iOrientation);
						}
						if(iType==0x8000){
							// The attribute code comes from the high 16 bits of the flags; for
							// example, flags 0x01000002 give 0x01000000.
							int iAttrib=iFlags & ~0xffff;
							pSurf.SetAttributeWithTimeExt(iAttrib, iA1, iA2, 0, iOrientation);
						}

						if(iType==8){
							pSurf.SetTransform(iA1, iOrientation);
						}
						if(iType==0x1000){
							// The anchor target is looked up under this surface, not under pSurf.
							CSurf pSubSurf=FindSurface(iA1);
							if(pSubSurf!=null){
								pSubSurf.AnimateTransformAnchor(r2, iOrientation,0);
							}
						}
					}else{
						int iAniType;
						if(iType==2){
							pSurf.Animate(2,iOrientation,pSurf.Alpha(),iA2,lDuration,0);
						}
						if(iType==34){
							// An axis outside 0..2 leaves type 0 for the renderer.
							iAniType=0;
							switch(iA1){
							case 0:
								iAniType=13;
								break;
							case 1:
								iAniType=14;
								break;
							case 2:
								iAniType=15;
								break;
							}
							pSurf.Animate(iAniType,iOrientation,pSurf.GetRotation(iA1),iA2,lDuration,iFlags);
						}
						if(iType==1){
							pSurf.AnimatePosition(iOrientation, pSurf.m_Position[iOrientation],r2,iFlags,lDuration);
						}
						
						if(iType==4){
							// Attribute changes use a fixed 250 ms rather than the speed-adjusted
							// duration.
							pSurf.SetAttributeWithTime(iA1, iA2, 250, iOrientation);
						}
						if(iType==0x8000){
							int iAttrib=iFlags & ~0xffff;
							pSurf.SetAttributeWithTimeExt(iAttrib, iA1, iA2, 250, iOrientation);
						}
						if(iType==8){
							pSurf.AnimateTransform(iA1, iOrientation, lDuration);
						}
						if(iType==0x1000){
							CSurf pSubSurf=FindSurface(iA1);
							if(pSubSurf!=null){
								pSubSurf.AnimateTransformAnchor(r2, iOrientation,lDuration);
							}
						}
						
						// Relative transforms exist only on the animated path.
						if(iType==0x800){
							pSurf.AnimateTransformRel(r2, iOrientation,lDuration);
						}
						
					}
				}
			}
	}
	
	
	public void Animate(int iType, int iOrientation, int iStart, int iEnd, long iDuration, int iFlags){
		HLSurfaceRenderer pRenderer=GetRenderer();
		if(pRenderer!=null){
			pRenderer.Animate(this,iType,iOrientation,iStart,iEnd,iDuration, iFlags);
		}
	}
	public void AnimateWithDecel(int iType, int iOrientation, int iStart, int iV0, int iA, int iMin, int iMax){
		HLSurfaceRenderer pRenderer=GetRenderer();
		if(pRenderer!=null){
			pRenderer.AnimateWithDecel(this,iType,iOrientation,iStart,iV0,iA, iMin, iMax);
		}
	}

	
	public void SetProgressDX(int iPCT){
		
	}
	public void AnimateProgressDX(int iPCT, int iFlags, long lDuration){
	}

	
	public void AnimatePosition(int iOrientation,RectI rSrc, RectI rDst,int iFlags, long lDuration){
		HLSurfaceRenderer pRenderer=GetRenderer();
		if(pRenderer!=null){
			pRenderer.AnimatePosition(this,iOrientation,rSrc,rDst,iFlags, lDuration);
		}
	}
	/**
	 * The rectangle packs the anchor in x and y and the scale in thousandths in dx and dy. The
	 * offset keeps the anchor fixed while Render scales about the center: width 200, anchor 0 and
	 * scale 500 give offset -50, and Render maps x=0 to 100-50+0.5*(0-100) = 0.
	 */
	public void AnimateTransformAnchor(RectI rXForm,int iOrientation, long lDuration){
		HLSurfaceRenderer pRenderer=GetRenderer();
		if(pRenderer!=null){
			int iXScale1000=rXForm.m_iDX;
			int iYScale1000=rXForm.m_iDY;
			int iXAnchor=rXForm.m_iX;
			int iYAnchor=rXForm.m_iY;

			int iDXThis=m_Position[iOrientation].m_iDX;
			int iDYThis=m_Position[iOrientation].m_iDY;
			int iXMid=iDXThis/2;
			int iYMid=iDYThis/2;
			int iDXAnchor=iXAnchor-iXMid;
			int iDYAnchor=iYAnchor-iYMid;
			
			int iXOffset=-iDXAnchor*iXScale1000/1000+iDXAnchor;
			int iYOffset=-iDYAnchor*iYScale1000/1000+iDYAnchor;
			
			GL_Transform pTransform=new GL_Transform(iXOffset,iYOffset,iXScale1000,iYScale1000);
			// A zero or negative duration sets the transform directly without the renderer's
			// animation.
			if(lDuration<=0){
				m_pTransform=pTransform;
			}else{
				pRenderer.AnimateTransform(this,m_pTransform,pTransform,lDuration);
			}
		}
	}
	/**
	 * Composes with the current transform: offsets add and scales multiply in thousandths, so a
	 * current 800 and a requested 500 give 400. No current transform counts as offset 0 and scale
	 * 1000.
	 */
	public void AnimateTransformRel(RectI rXForm,int iOrientation, long lDuration){
		HLSurfaceRenderer pRenderer=GetRenderer();
		if(pRenderer!=null){
			int iXScale1000=rXForm.m_iDX;
			int iYScale1000=rXForm.m_iDY;
			int iDX=rXForm.m_iX;
			int iDY=rXForm.m_iY;
			
			int iXOffThis=0;
			int iYOffThis=0;
			int iXScaleThis=1000;
			int iYScaleThis=1000;
			
			if(m_pTransform!=null){
				iXOffThis=m_pTransform.m_iOffsetX;
				iYOffThis=m_pTransform.m_iOffsetY;
				iXScaleThis=m_pTransform.m_iScaleX;
				iYScaleThis=m_pTransform.m_iScaleY;
			}
			
			int iXOffset=iDX+iXOffThis;
			int iYOffset=iDY+iYOffThis;
			
			iXScale1000=iXScale1000*iXScaleThis/1000;
			iYScale1000=iYScale1000*iYScaleThis/1000;
			
			GL_Transform pTransform=new GL_Transform(iXOffset,iYOffset,iXScale1000,iYScale1000);
			pRenderer.AnimateTransform(this,m_pTransform,pTransform,lDuration);
		}
	}
	
	
	/**
	 * The target maps this surface's screen rectangle onto the other's. If the other is missing,
	 * the target is a default-constructed transform.
	 */
	public void AnimateTransform(int iSurfID, int iOrientation, long lDuration){
		HLSurfaceRenderer pRenderer=GetRenderer();
		if(pRenderer!=null){
			CSurf pMain=pRenderer.m_pSurface;
			CSurf pOther=pMain.FindSurface(iSurfID);

			GL_Transform pTransform;
			if(pOther==null){
				pTransform = new GL_Transform();
			}else{
			
				int iX0This=XScreen(iOrientation,0);
				int iY0This=YScreen(iOrientation,0);
				int iDXThis=m_Position[iOrientation].m_iDX;
				int iDYThis=m_Position[iOrientation].m_iDY;
				
				int iX0Other=pOther.XScreen(iOrientation,0);
				int iY0Other=pOther.YScreen(iOrientation,0);
				int iDXOther=pOther.m_Position[iOrientation].m_iDX;
				int iDYOther=pOther.m_Position[iOrientation].m_iDY;
				
				RectI rThis=new RectI(iX0This,iY0This,iDXThis,iDYThis);
				RectI rOther=new RectI(iX0Other,iY0Other,iDXOther,iDYOther);
			
				pTransform=new GL_Transform(rThis,rOther);
			}
			pRenderer.AnimateTransform(this,m_pTransform,pTransform,lDuration);
		}
	}
	
	public boolean FindAnimation(int iAnimType){
		HLSurfaceRenderer pRenderer=GetRenderer();
		if(pRenderer==null)return false;
		

		return pRenderer.FindAnimation(this,iAnimType);
	}
	
	public void StopAnimation(int iAnimType){
		HLSurfaceRenderer pRenderer=GetRenderer();
		if(pRenderer!=null){
			pRenderer.StopAnimation(this,iAnimType);
		}
		
	}
	public void InvalidateRasterizeImage(){
		if(m_pFrameBuffer!=null){
			m_pFrameBuffer.m_bDirty=true;
		}
	}
	/**
	 * Callback for animated values; position and transform types are not handled here.
	 */
	public void ProcessAnimationUpdate(int iType, int iVal, int iOrientation){
		switch(iType){
			case 2:	// alpha
				m_iAlpha=iVal;
				break;
			case 13:	// rotation X
				m_iRotationX=iVal;
				break;
			case 14:	// rotation Y
				m_iRotationY=iVal;
				break;
			case 15:	// rotation Z
				m_iRotationZ=iVal;
				break;
		}
	}
	
	public int PreferredSizeDX(int iOrientation){
		return m_Position[iOrientation].m_iDX;
	}
	/**
	 * The default ignores iWidth and returns the current height.
	 */
	public int PreferredSizeDY(int iOrientation,int iWidth){
		return m_Position[iOrientation].m_iDY;
	}
	public CSurf GetFirstChild(){
		return m_pChildHead;
	}
	
	/**
	 * Builds a quad at (0,0), (dx,0), (0,dy), (dx,dy) as 12 floats of 4 bytes each, 48 bytes in
	 * all. The array buffer binding is reset to 0 afterwards so later array-buffer use starts
	 * unbound.
	 */
	protected void AllocClipper(int iDX,int iDY){
		if(m_ClipVtxID!=null){
			if(iDX==m_iClipDX && iDY==m_iClipDY)return;
			m_ClipVtxID=GL_Factory.DeleteVertexBuffer(m_ClipVtxID);
		}
		float fDX=(float)iDX;
		float fDY=(float)iDY;
		
		
		float	vertices[] ={
				  0,  0, 0, 
				fDX,  0, 0, 
				  0,fDY, 0, 
				fDX,fDY, 0, 
		};

		m_ClipVtxID=new int[1];
	    GLES20.glGenBuffers(1, m_ClipVtxID, 0);    
	    
		FloatBuffer  pOutputVertices=GL_Factory.makeFloatBuffer(vertices);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_ClipVtxID[0]);
    	int		 iBufferSize=pOutputVertices.capacity()*4;
    	GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, iBufferSize, pOutputVertices, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		m_iClipDX=iDX;
		m_iClipDY=iDY;
	}
	

}
