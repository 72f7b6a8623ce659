/*
 * Callbacks for discovery: one system found, several found, and status text.
 */
package com.solbetor.communication;

public interface IDiscoveryListener 
{
	boolean OnFoundSingleSystem();
	void OnFoundMultiSystem();
	void SetStatus(String status);
	
}
