/*
 * Configures an audio codec's mixer controls by running alsa_amixer commands through a root shell.
 * ProcessRegisters reads a count, then register and value pairs, from an HLMessage and writes each
 * pair through SetRegister. InitDSP applies a fixed sequence of mux routing, gain and switch
 * settings, ending by turning the DSP switch on. Every command goes through shellCommand, which
 * starts a new su process each time and only prints failures.
 */
package com.solbetor.sound;

import com.solbetor.communication.HLMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CAlsaInterface {

    public static void ProcessRegisters( HLMessage pMSG ) {
        // The count must come first. A count of zero or less writes nothing, and each pair costs
        // its own su process.
        int				iCount = pMSG.getInt();
        for ( int i = 0; i<iCount; i++ ) {
            // Java evaluates arguments left to right, so the first int read is the register and
            // the second is the value.
            SetRegister( pMSG.getInt(), pMSG.getInt() );
        }
    }

    public static void SetRegister( int iReg, int iValue ) {
        // Writes to the "Register Control" mixer control as decimal "register,value"; for example,
        // SetRegister(16, 255) ends the command with "16,255".
        CAlsaInterface.shellCommand( "alsa_amixer cset iface=MIXER,name=\"Register Control\",index=0 " + Integer.toString( iReg ) + "," + Integer.toString( iValue ) );
    }

    public static void InitDSP() {
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"IF2 ADC L Mux\" \"TxDP\"" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"IF2 ADC R Mux\" \"TxDP\"" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"IN1 Boost\" 1" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"IN2 Boost\" 5" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"ADC Capture Volume\" 47" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"Mono ADC Capture Volume\" 47" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"Stereo ADC2 Mux\" \"DIG MIX\"" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"Mono ADC L2 Mux\" \"DMIC L1\"" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"Mono ADC R2 Mux\" \"DMIC R1\"" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"Mono DAC MIXL DAC L1 Switch\" 0" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"Mono DAC MIXR DAC R1 Switch\" 0" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"DAC L2 Mux\" \"IF2\"" );
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"DAC R2 Mux\" \"IF2\"" );
        // The DSP switch is set last, after all routing and gain settings above have been applied.
        CAlsaInterface.shellCommand( "alsa_amixer cset name=\"DSP Function Switch\" 1" );		// Enable DSP
    }

    /**
     * Writes the command and then exit to su's standard input, waits for the process to end, and
     * then drains its output. A non-zero exit is not reported, and only exceptions print a
     * message.
     */
    private static void shellCommand( String szCommand ) {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process proc = runtime.exec( "su" );
            OutputStreamWriter osw = new OutputStreamWriter(proc.getOutputStream());
            osw.write( szCommand );
            osw.write( "\n" );
            osw.flush();
            osw.write( "exit\n" );
            osw.flush();
            int exitValue = proc.waitFor();
            if ( exitValue == 0 ) {
                System.out.println("Debug Successfully to su");
            }
            BufferedReader reader = new BufferedReader( new InputStreamReader(proc.getInputStream()) );
            // drain the command output
            String line;
            while( (line = reader.readLine()) != null ) {
            }
        } catch ( Exception e ) {
            System.err.println( "Debug Fails to su" );
        }
    }
}
