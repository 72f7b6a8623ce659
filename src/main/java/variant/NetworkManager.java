/*
 * System variable and function hooks that return fixed results whatever the id or arguments:
 * integer reads give 0, string reads give an empty string, writes are ignored and
 * ExecFunctionIntStrStr returns 0.
 */
package variant;

import android.app.Activity;

public class NetworkManager {

    public static int GetSystemVarInt(Activity pActivity, int nID) {
        int nRetVal = 0;

        return nRetVal;
    }

    public static String GetSystemVarString(Activity pActivity, int nID) {
        String szRetVal = "";

        return szRetVal;
    }

    public static void SetSystemVarInt(Activity pActivity, int nID, int nVal) {
    }

    public static int ExecFunctionIntStrStr(Activity pActivity, int nID, int nRetVal, String szParam1, String szParam2) {
        return 0;
    }

}
