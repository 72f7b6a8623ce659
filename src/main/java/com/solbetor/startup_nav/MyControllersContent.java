package com.solbetor.startup_nav;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solbetor.Prefs;
import com.solbetor.geometry.RectI;

//
// MyControllersContent 
//
public class MyControllersContent extends ViewGroup implements View.OnClickListener
{
	//
	// Max number of cells (in this case we use this as a hard limit
	//
	private static final int	MAX_CELLS			= 20;
	//
	// Border between rows in pixels - FIXME : - need to scale?
	//
	private static final int	BORDER_SIZE			= 5;
	//
	// Maximum Cell Size - we scale this with DPI
	//
	private static final int	CELL_SIZE			= 175;
	//
	// Parent view
	//
	MainEntryView				m_pMainEntryView	= null;
	//
	// Number of cells
	//
	int							m_iNCells			= 0;
	//
	// Cell height
	//
	int							m_iCellSize			=  0;
	//
	// Cell array
	//
	MyControllerCell			m_pCells [ ]		= null;
	//
	// Borders
	//
	MyControllerBorder			m_pBorders [ ]		= null;
	
	/**
	 * Both arrays are sized to MAX_CELLS, plus one for borders, so AllocNewCell can append without
	 * resizing. The cell size is a percentage of ButtonSize capped at CELL_SIZE: a ButtonSize of
	 * 64 gives 175 * 64 / 100 = 112, while 120 gives 210 and is capped to 175.
	 */
	public MyControllersContent ( Context ctx, MyControllersView pView, MainEntryView pEntryView )
	{
		super ( ctx );
		//
		// Store parent
		//
		m_pMainEntryView	= pEntryView;
		//
		// Get our preferences
		//
		Prefs prefs			= pView.GetPrefs ( );
		//
		// Get the number of cells, this is the min of the hard limit of cells and the number in our array
		//
		m_iNCells			= Math.min ( MAX_CELLS, prefs.NControllerDef ( ) );
		//
		// FIXME : for now use this as the cell size, if need to scale use the DPI / PPI etc of the screen to calculate a DPI aware size
		//
		m_iCellSize			= Math.min ( CELL_SIZE, ( CELL_SIZE * pView.ButtonSize ( ) ) / 100 );
		//
		// Alloc cell array
		//
		m_pCells			= new MyControllerCell [ MAX_CELLS ];
		//
		// Alloc borders
		//
		m_pBorders			= new MyControllerBorder [ MAX_CELLS + 1 ];
		//
		// For each cell, create a Cell
		//
		for ( int i = 0; i < m_iNCells; i++ )
		{
			//
			// Create the cell
			//
			MyControllerCell pCell = new MyControllerCell ( ctx,  prefs.ControllerDefs ( i ), m_pMainEntryView );
			//
			// Add the cell to the view
			//
			addView ( pCell );
			//
			// Stash
			//
			m_pCells [ i ] = pCell;
			//
			// This is the callback that handles button presses
			//
			pCell.m_pThisButton.setOnClickListener ( this );
		}
		// Borders run from 0 to m_iNCells inclusive, one above each cell and one below the last,
		// so n cells have n + 1 borders.
		for ( int i = 0; i <= m_iNCells; i++ )
		{
			MyControllerBorder border = new MyControllerBorder ( ctx );
			//
			// Add the border to the view
			//
			addView ( border );
			//
			// Stash
			//
			m_pBorders [ i ] = border;
		}
	}
	
	/**
	 * Rows are cell size plus BORDER_SIZE apart. With 175 and 5, border i sits at 180 * i and cell
	 * i starts 5 below it, so cell 1 starts at y 185.
	 */
	@Override
	protected void onLayout ( boolean changed, int l, int t, int r, int b )
	{
		//
		// Set the height of the cells
		//
		int pos	= m_iCellSize;
		//
		// For all cells
		//
		for ( int i = 0; i < m_iNCells; i++ )
		{
			//
			// FIXME: this needs to scroll based on motion event on the parent
			//
			RectI rc	= new RectI ( 0, pos * i + i * BORDER_SIZE + BORDER_SIZE, r - l, m_iCellSize );
			//
			// Cell needs to be layed out
			//
			MyControllersView.Layout ( m_pCells [ i ], rc );
		}
		for ( int i = 0; i <= m_iNCells; i++ )
		{
			RectI rc	= new RectI ( 0, i * ( pos + BORDER_SIZE ), r - l, BORDER_SIZE );
			//
			// Border needs to be layed out
			//
			MyControllersView.Layout ( m_pBorders [ i ], rc );
		}
	}
	
	/**
	 * Height is n cells plus n + 1 borders: three 175 pixel cells need 525 + 20 = 545.
	 */
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec )
	{
		//
		// For all cells
		//
		for ( int i = 0; i < m_iNCells; i++ )
		{
			//
			// Fixed at our measured width, also fixed at the cell size on Y
			//
			m_pCells [ i ].measure ( widthMeasureSpec, m_iCellSize );
		}
		//
		// Total size needed
		//
		setMeasuredDimension ( widthMeasureSpec, m_iCellSize * m_iNCells + ( m_iNCells + 1 ) * BORDER_SIZE );
	}
	
	public int NCells ( )
	{
		return m_iNCells;
	}
	
	public MyControllerCell Cell ( int i )
	{
		if ( i < 0 || i >= m_iNCells )
			return null;

		return m_pCells [ i ];
	}

	/**
	 * Returns null and adds nothing when the limit is reached or the prefs refuse the definition.
	 * The prefs entry is made before any view exists.
	 */
	public MyControllerCell AllocNewCell ( Context ctx, MainEntryView pEntryView, Prefs prefs )
	{
		//
		// If we have made too many they are out
		//
		if ( m_iNCells >= MAX_CELLS )
			return null;
		//
		// Try to save in the prefs
		//
		ControllerDef pDef = prefs.AddController ( "New System", "", true, true, false );
		//
		// If we couldn't save
		//
		if ( pDef == null )
			return null;
		//
		// Else could save, alloc memory for one more
		//
		MyControllerCell pCell = new MyControllerCell ( ctx, pDef, pEntryView );
		//
		// This is the callback that handles button presses
		//
		pCell.m_pThisButton.setOnClickListener ( this );
		//
		// Add this cell to the end of our list
		//
		m_pCells [ m_iNCells++ ] = pCell;

		// Goes in after the increment, at the new m_iNCells, keeping one more border than cells.
		MyControllerBorder border = new MyControllerBorder ( ctx );
		//
		// Stash
		//
		m_pBorders [ m_iNCells ] = border;
		//
		// Add to view
		//
		addView ( pCell );
		addView ( border );

		return pCell;
	}
	
	public void DeleteCell ( MyControllerCell pCell, Prefs prefs )
	{
		//
		// For all of our cells
		//
		for ( int i = 0; i < m_iNCells; i++ )
		{
			//
			// If this is our guy
			//
			if ( m_pCells [ i ] == pCell )
			{
				//
				// Delete from the preferences array
				//
				prefs.DeleteController ( pCell.Def ( ) );
				//
				// Remove from our view
				//
				removeView ( pCell );
				// The last border is taken off rather than one next to the cell; borders are
				// placed by index only, so the rest still cover the shorter list.
				removeView ( m_pBorders [ m_iNCells ] );
				//
				// Decrement cells
				//
				m_iNCells--;
				//
				// Move cells down in our array
				//
				for ( ; i < m_iNCells; i++ )
				{
					// The old last slot keeps its reference but lies beyond m_iNCells, so Cell
					// never returns it.
					m_pCells [ i ] = m_pCells [ i + 1 ];
				}
				//
				// Done
				//
				return;
			}
		}
	}
	
	void FlagAllSystems ( )
	{
		for ( int i = 0; i < m_iNCells; i++ )
		{
			MyControllerCell pCell = m_pCells [ i ];
			
			pCell.SetFlag ( true );
		}
	}
	
	void ResetState ( )
	{
		for ( int i = 0; i < m_iNCells; i++ )
		{
			MyControllerCell pCell = m_pCells [ i ];
			
			pCell.ResetState ( );
		}
	}
	
	void RemoveFlaggedSystems ( )
	{
		int i = 0;
		// i only advances when the cell stays, because a removal shifts the next cell into slot i.
		while ( i < m_iNCells )
		{
			if ( m_pCells [ i ].GetFlag ( ) == true )
			{
				removeView ( m_pCells [ i ] );
				//
				// Decrement number of cells
				//
				m_iNCells--;
				//
				// Move cells down in our array
				//
				for ( int j = i; j < m_iNCells; j++ )
				{
					m_pCells [ j ] = m_pCells [ j + 1 ];
				}
			}
			else
				i++;
		}
	}
	
	void DeselectAll ( )
	{
		for ( int i = 0; i < m_iNCells; i++ )
		{
			m_pCells [ i ].Deselect ( );
		}
	}
	
	//
	// -----------
	// View events
	// -----------
	//
	@Override
	public void onClick ( View pView )
	{
		for ( int i = 0; i < m_iNCells; i++ )
		{
			if ( pView == m_pCells [ i ].m_pThisButton )
			{
				m_pMainEntryView.OnClickCell ( m_pCells [ i ] );
				return;
			}
		}
	}
}
