/*
 * Declares callbacks to handle a web-control message and to cancel the web view.
 */
package baseapp;

import baseapp.communication.HLMessage;

public interface IWebCtrlHandler 
{
	public void CancelWebView();
	public void HandleWebCtrl(HLMessage msg);
}
