/*
 * Callbacks that handle a web-control message and dismiss the web view.
 */
package com.solbetor;

import com.solbetor.communication.HLMessage;

public interface IWebCtrlHandler {
	void HandleWebCtrl(HLMessage m);
	void CancelWebView();
}
