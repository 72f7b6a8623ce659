/*
 * Declares callbacks that begin a user text entry, from explicit title, rectangles and point or
 * from a message, and commit or cancel it.
 */
package baseapp;

import baseapp.communication.HLMessage;
import baseapp.geometry.RectI;

public interface ITextInputHandler 
{
	public void BeginUserTextEntry(String title, RectI textEntryRect, RectI curDst, int xPoint, int yPoint);
	public void BeginUserTextEntry(HLMessage pMsg);
	public void CommitUserTextEntry();
	public void CancelUserTextEntry();
}
