package baseapp.system;

import android.os.Debug;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CADBInterface {
    /**
     *  Only queries whether a debugger is connected; the result is not used.
     */
    public static void InitADB() {
        Debug.isDebuggerConnected();
    }

    /**
     * Runs szCommand in a root shell via "su" and returns its standard output with lines joined
     * without separators, or "" on failure.
     */
    private static String shellCommand(String szCommand)
    {
        String szFullCommand = "";

        try {
            Runtime pRuntime = Runtime.getRuntime();
            Process pProcess = pRuntime.exec("su");

            OutputStreamWriter pShellStream = new OutputStreamWriter(pProcess.getOutputStream());
            pShellStream.write(szCommand);
            pShellStream.write("\n");
            pShellStream.flush();

            // "exit" ends the shell so waitFor can return.
            pShellStream.write("exit\n");
            pShellStream.flush();

            BufferedReader pIn = new BufferedReader(new InputStreamReader(pProcess.getInputStream()));
            String szLine;

            while ((szLine = pIn.readLine()) != null) {
                System.out.println(szLine);
                szFullCommand += szLine;
            }

            // Exit code 0 is only logged; the output was read first, so a full pipe can't block the shell.
            int iResult = pProcess.waitFor();
            if (iResult == 0) {
                System.out.println("Debug Successfully to su");
            }
        } catch (Exception e) {
            System.err.println("Debug Fails to su");
        }

        return  szFullCommand;
    }
}
