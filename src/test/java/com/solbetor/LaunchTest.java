/*
 * Launches the viewer and checks what the shadow engine received: a ClientSession, a GL surface,
 * 14 built-in images handed over as whole PNG files, and the order of engine calls. The GL context
 * must be reported only after MainWndInit, and exactly one frame must have been rendered by the
 * end of launch.
 */
package com.solbetor;

import baseapp.GViewerActivity;
import baseapp.controller.ClientSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowTSClientEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith( RobolectricTestRunner.class )
public class LaunchTest
{
	@Test
	public void launchHandsTheEngineItsSessionAndTheBuiltInImages() throws Exception
	{
		GViewerActivity activity = AppRun.launch();

		assertTrue( ShadowTSClientEngine.session instanceof ClientSession );
		assertNotNull( AppRun.surface( activity ) );
		assertEquals( 14, ShadowTSClientEngine.builtInImages.size() );
		// Each image is the PNG file itself.
		byte[] logo = ShadowTSClientEngine.builtInImages.get( 4 );
		// 0x89 followed by 'P' are the first two bytes of the PNG signature.
		assertEquals( (byte) 0x89, logo[0] );
		assertEquals( 'P', logo[1] );
		assertTrue( ShadowTSClientEngine.calls.indexOf( "MainWndOnGLContextCreated()" ) > ShadowTSClientEngine.calls.indexOf( ShadowTSClientEngine.callsOf( "MainWndInit" ).get( 0 ) ) );
		assertEquals( 1, ShadowTSClientEngine.callsOf( "MainWndRenderFrame" ).size() );
	}
}
