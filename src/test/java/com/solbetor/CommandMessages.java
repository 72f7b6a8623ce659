package com.solbetor;

import baseapp.communication.HLMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ShadowTSClientEngine;

/** The engine's part for the controller's commands: builds them with HLMessage and hands them to the session. */
final class CommandMessages
{
	private CommandMessages() {}

	/** A message from the controller (sender 0) with these ints as its first payload fields. */
	static HLMessage msg( int id, int... ints )
	{
		// The ints are appended to the payload in argument order.
		HLMessage m = new HLMessage( (short) 0, (short) id, 1024 );
		for( int i : ints ) m.putInt( i );
		return m;
	}

	/** Hands the message to ClientSession.HandleMessage as the engine does: the bytes cut to its length. */
	static void hand( HLMessage m )
	{
		// asByteArray can be longer than the message, so the copy is cut to getLength before the
		// session sees it.
		byte[] b = Arrays.copyOf( m.asByteArray(), m.getLength() );
		ShadowTSClientEngine.session.HandleMessage( b, b.length );
	}

	/** The messages of this id the app sent to the engine, parsed back, read position at the payload. */
	static List<HLMessage> sent( int id )
	{
		List<HLMessage> out = new ArrayList<>();
		// toArray takes a snapshot, so the loop does not walk the list while the app's threads add
		// to it.
		for( byte[] b : ShadowTSClientEngine.sent.toArray( new byte[0][] ) )
			if( new HLMessage( b ).getMessageID() == id ) out.add( new HLMessage( b, b.length ) );
		return out;
	}

	/** Waits (up to 3 s) for what the app's own threads do; their lists are read while they write. */
	static void await( BooleanSupplier done ) throws InterruptedException
	{
		// 300 tries 10 ms apart make about 3 s; on timeout it returns quietly, and the caller's
		// own assertion reports the failure.
		for( int i = 0; i < 300; i++ )
		{
			// A list changed during the check throws here, and the check is simply tried again on
			// the next pass.
			try { if( done.getAsBoolean() ) return; } catch( ConcurrentModificationException e ) {}
			Thread.sleep( 10 );
		}
	}
}
