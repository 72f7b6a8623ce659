/*
 * Callbacks that start a text entry from a message or cancel it.
 */
package com.solbetor;

import com.solbetor.communication.HLMessage;

public interface ITextInputHandler {
	void BeginUserTextEntry(HLMessage m);
	void CancelUserTextEntry();
}
