/*
 * Keeps a vertical list of up to 100 SystemCell rows, each 125 pixels tall and the full width. The
 * list is reconciled in three calls that must come in order: FlagAllSystems marks every row,
 * EnsureSystem unmarks a row whose name matches or appends a new one, and RemoveFlaggedSystems
 * drops rows still marked. The array and its count must stay in step with the child views added
 * and removed.
 */
package com.solbetor.startup_nav;

import android.content.Context;
import android.view.ViewGroup;

import com.solbetor.geometry.RectI;

public class NetworkScanContent extends ViewGroup
{
	private final static int MAX_CELLS = 100;
	private final static int CELL_SIZE = 125;
	SystemCell[] m_pCells = new SystemCell[MAX_CELLS];
	int m_iNCells = 0; 
	
	public NetworkScanContent(Context context)
	{
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		for (int i=0; i<m_iNCells; i++)
		{
			// Row i starts at y = i*125, so the third row (i=2) spans y 250 to 375.
			RectI rect = new RectI(0,i*CELL_SIZE, right-left, CELL_SIZE);
			MyControllersView.Layout(m_pCells[i], rect);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		for (int i=0; i<m_iNCells; i++)
		{
			m_pCells[i].measure(widthMeasureSpec, CELL_SIZE);
		}
		// Total height is the row count times 125, e.g. 4 rows give 500, which the enclosing
		// scroll view uses as its scroll range.
		setMeasuredDimension(widthMeasureSpec, m_iNCells*CELL_SIZE);
	}

	void FlagAllSystems()
	{
		for (int i=0; i<m_iNCells; i++)
			m_pCells[i].SetFlag(true);
	}
	
	void RemoveFlaggedSystems()
	{
		// The index advances only when a row is kept, because a removal shifts the next row into
		// slot i, which must be checked too.
		for (int i=0; i<m_iNCells; )
		{
			if (m_pCells[i].GetFlag())
			{
				removeView(m_pCells[i]);
				m_iNCells--;
				for (int i2=i; i2<m_iNCells; i2++)
					m_pCells[i2] = m_pCells[i2+1];
			}
			else i++;
		}
	}
	
	/**
	 * Names are matched exactly, so a repeated name only unmarks its existing row and never adds a
	 * second one.
	 */
	void EnsureSystem(Context context, String sName, SystemDefView pDefView, boolean bAlreadyDefined)
	{
		/* If the system is already in the list, deflag and return. */
		for (int i=0; i<m_iNCells; i++)
		{
			if (m_pCells[i].GetSystemName().equals(sName))
			{
				m_pCells[i].SetFlag(false);
				return;
			}
		}
		// Once 100 rows exist, new names are dropped without notice.
		if (m_iNCells >= MAX_CELLS) return;
		SystemCell newCell = new SystemCell(context, sName, pDefView, bAlreadyDefined);
		m_pCells[m_iNCells] = newCell;
		m_iNCells++;
		addView(newCell);
	}
	
	void DeselectAll()
	{
		for (int i=0; i<m_iNCells; i++)
			m_pCells[i].Deselect();
	}
}
