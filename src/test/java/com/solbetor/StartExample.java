/*
 * Nothing is asserted here: the test fails only if AppRun.launch or the printing throws, so it
 * serves as a readable run log of the start rather than a check.
 */
package com.solbetor;

import baseapp.GViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowTSClientEngine;

/**
 * The start, as the README runs it: launches GViewerActivity under Robolectric as Android does, and
 * prints what the app did: the engine stand-in's calls in order and the content view.
 */
@RunWith( RobolectricTestRunner.class )
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		GViewerActivity activity = AppRun.launch();
		System.out.println( "GViewerActivity started: " + AppRun.controller.get().getLocalClassName() );
		// ShadowTSClientEngine.calls keeps the engine calls in the order the app made them, so
		// this prints the start sequence as it happened.
		for( String call : ShadowTSClientEngine.calls ) System.out.println( "  engine <- " + call );
		System.out.println( "content view: " + AppRun.surface( activity ) );
	}
}
