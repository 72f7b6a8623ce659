/*
 * Drives audio codec mixer controls by running a mixer command-line tool as root. ProcessRegisters
 * reads a count and that many register and value pairs from a message and writes each one. InitDSP
 * applies a fixed sequence of routing, boost, volume and switch settings. Every command runs in
 * its own su process, one after another, because shellCommand waits for each to exit.
 */
package baseapp.sound;

import baseapp.communication.HLMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CAlsaInterface
{

	public static void ProcessRegisters( final HLMessage hlm )
	{
		// The message must hold the count followed by that many pairs, register before value; a
		// count of zero or less writes nothing.
		final int iSize = hlm.getInt();
		for ( int iIter = 0; iIter < iSize; ++iIter)
		{
			final int iRegister = hlm.getInt();
			final int iValue = hlm.getInt();
			SetRegister(iRegister, iValue);
		}
	}

    public static void SetRegister(int id, int val)
    {
        // The pair is sent as "id,val" to the Register Control element at index 0.
        shellCommand("alsa_amixer cset iface=MIXER,name=\"Register Control\",index=0 "+Integer.toString(id)+","+Integer.toString(val));
    }

    public static void InitDSP()
    {
        shellCommand("alsa_amixer cset name=\"IF2 ADC L Mux\" \"TxDP\"");
        shellCommand("alsa_amixer cset name=\"IF2 ADC R Mux\" \"TxDP\"");

        shellCommand("alsa_amixer cset name=\"IN1 Boost\" 1");
        shellCommand("alsa_amixer cset name=\"IN2 Boost\" 5");

        shellCommand("alsa_amixer cset name=\"ADC Capture Volume\" 47");
        shellCommand("alsa_amixer cset name=\"Mono ADC Capture Volume\" 47");

        shellCommand("alsa_amixer cset name=\"Stereo ADC2 Mux\" \"DIG MIX\"");

        shellCommand("alsa_amixer cset name=\"Mono ADC L2 Mux\" \"DMIC L1\"");
        shellCommand("alsa_amixer cset name=\"Mono ADC R2 Mux\" \"DMIC R1\"");

        shellCommand("alsa_amixer cset name=\"Mono DAC MIXL DAC L1 Switch\" 0");
        shellCommand("alsa_amixer cset name=\"Mono DAC MIXR DAC R1 Switch\" 0");

        shellCommand("alsa_amixer cset name=\"DAC L2 Mux\" \"IF2\"");
        shellCommand("alsa_amixer cset name=\"DAC R2 Mux\" \"IF2\"");


        // The DSP function switch is set last, after all routing and gain settings above.
        shellCommand("alsa_amixer cset name=\"DSP Function Switch\" 1");

    }

    private static void shellCommand(String cmd)
    {
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        OutputStreamWriter osw = null;

        try
        {
            // The command and "exit" go to su's standard input; waitFor blocks until su ends, a
            // nonzero exit is simply not logged, and any exception prints the failure message.
            proc = runtime.exec("su");
            osw = new OutputStreamWriter(proc.getOutputStream());
            osw.write(cmd);
            osw.write("\n");
            osw.flush();
            osw.write("exit\n");
            osw.flush();
            if ( proc.waitFor() == 0 )
            {
                System.out.println( "Debug Successfully to su" );
            }
            // Standard output is drained after exit and discarded.
            BufferedReader in  = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            while (in.readLine() != null);
        }
        catch ( final Exception ex )
        {
            System.err.println ( "Debug Fails to su" );
        }
    }
}
