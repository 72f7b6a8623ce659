/*
 * Install, factory-reset and reboot requests all return false and do nothing with their argument.
 */
package variant;

public class APKManager {
    public static boolean InstallAPK(String szPath) {
        return false;
    }

    public static boolean FactoryReset(String szPassword) {
        return false;
    }

    public static boolean Reboot(String szPassword) {
        return false;
    }
}
