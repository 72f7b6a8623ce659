/*
 * Decodes a message into a singly linked list of drawing primitives, then forwards render,
 * context-loss and release calls to each one in message order. The message starts with a width and
 * height, which are read and ignored, then an int count. Each entry is a short type code, after
 * which the chosen primitive subclass reads its own fields from the same message position.
 */
package com.solbetor.graphics.graphicencoder;

import com.solbetor.communication.messages.HLMessage;
import com.solbetor.opengl.GL_Clip;

public class GraphicEncoder
{
	/**
	 * Head of the list, chained through m_pNext; it stays null when the count is zero or no entry
	 * has a known type.
	 */
	GraphicEncoder_Primitive m_pPrimitives;

	public GraphicEncoder(HLMessage pMSG)
	{
		m_pPrimitives = null;

		GraphicEncoder_Primitive pLast = null;

		//--- Skip the graphic width and height.
		pMSG.getShort();
		pMSG.getShort();

		//--- Iterate through all the primitives.
		int iNElements = pMSG.getInt();
		for (int i=0;i<iNElements;i++)
		{
			int iType = pMSG.getShort();
			GraphicEncoder_Primitive pThisPrimitive = null;

			switch(iType)
			{
			//--- Fill rect.
			case 1:
				pThisPrimitive = new GraphicEncoder_FillRect(pMSG);
				break;
			//--- Gradient and 3 color gradient.
			case 2:
			case 4:
				pThisPrimitive = new Graphic_EncoderGradient(pMSG,iType);
				break;
			//--- Polyline.
			case 3:
				pThisPrimitive = new GraphicEncoder_PLine(pMSG);
				break;
			default:
				System.out.println("ERROR: Unknown Primitive type:" + iType);
			}

			//---	 Add to the list.
			if (pThisPrimitive!=null)
			{
				// pLast tracks the tail, so each append keeps message order without walking the
				// list.
				if (pLast!=null)
					pLast.m_pNext = pThisPrimitive;
				else
					m_pPrimitives = pThisPrimitive;

				pLast = pThisPrimitive;
			}
		}
	}

	public void ReleaseAll()
	{
		GraphicEncoder_Primitive pPrim = m_pPrimitives;
		while( pPrim!=null )
		{
			pPrim.OnDelete();
			pPrim = pPrim.m_pNext;
		}
		// Clearing the head after the OnDelete calls means a later Render or OnGLContextLost
		// visits nothing.
		m_pPrimitives = null;
	}

	public void OnGLContextLost()
	{
		GraphicEncoder_Primitive pPrim = m_pPrimitives;
		while( pPrim!=null )
		{
			pPrim.OnGLContextLost();
			pPrim = pPrim.m_pNext;
		}
	}

	public void Render(int orientation, int iAlpha, GL_Clip pClipper, float[] pMatrix)
	{
		GraphicEncoder_Primitive pPrim = m_pPrimitives;
		while( pPrim!=null )
		{
			pPrim.RenderThis(orientation,iAlpha,pClipper,pMatrix);
			pPrim = pPrim.m_pNext;
		}
	}
}
