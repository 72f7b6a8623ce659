/*
 * Supplies app-specific resources and window behaviour to the shared engine: animation and
 * drawable ids, built-in images copied into the native engine under numeric slots, runtime
 * permission requests, QR processor creation, and edge-to-edge inset handling. Permissions are
 * requested in a chain: CheckPermissions asks with code 100, and CheckPermissionsExt, given the
 * code of a finished request, moves on to foreground location (code 101) and then to background
 * location. OnMainViewCreated passes the real display size and the larger of the system-bar and
 * cutout insets to the current GViewerActivity's renderer. SetEdgeToEdgeMode switches the window
 * between transparent edge-to-edge and opaque fitted layout.
 */
package variant;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import baseapp.GViewerActivity;
import baseapp.QRProcessor;
import baseapp.geometry.ElanInsets;
import baseapp.graphics.TSClientEngine;
import baseapp.opengl.HLSurfaceRenderer;

import com.solbetor.R;

import java.io.InputStream;

public class JavaResourceManager {
    /**
     * Numeric slots under which the engine stores built-in images; InitBuiltInImages fills only 4,
     * 5, 9 to 18, 26 and 27, so the other ids get no image here.
     */
    static final int LAUNCHER_BUTTON_DEFAULT = 0;
    static final int LAUNCHER_BUTTON_FLASH = 1;
    static final int LAUNCHER_BUTTON_CHECK = 2;
    static final int LAUNCHER_RED_BUTTON_DEFAULT = 3;

    static final int LAUNCHER_ICON_LOGO = 4;
    static final int LAUNCHER_ICON_CHECK = 5;
    static final int LAUNCHER_ICON_ARROW_BACK = 6;
    static final int LAUNCHER_ICON_UP = 7;

    static final int LAUNCHER_IMAGE_BACKGROUND = 8;
    static final int LAUNCHER_IMAGE_BUTTERFLY_LS = 9;
    static final int LAUNCHER_IMAGE_SETTINGS = 10;
    static final int LAUNCHER_IMAGE_PLUS = 11;
    static final int LAUNCHER_IMAGE_LOCK = 12;
    static final int LAUNCHER_ICON_CHEV_LEFT = 13;
    static final int LAUNCHER_ICON_CHEV_RIGHT = 14;
    static final int LAUNCHER_ICON_EDIT = 15;
    static final int LAUNCHER_ICON_WIFI = 16;
    static final int LAUNCHER_ICON_TRASH = 17;
    static final int LAUNCHER_ICON_WRENCH = 18;

    static final int LAUNCHER_ICON_CLOSE = 26;
    static final int LAUNCHER_ICON_QR_CODE = 27;

    /**
     * Slide animation resource ids, returned for the caller to apply to its transitions.
     */
    public static int GetAnimationTransRightIn() {
        return R.anim.trans_right_in;
    }

    public static int GetAnimationTransRightOut() {
        return R.anim.trans_right_out;
    }

    public static int GetAnimationTransLeftIn() {
        return R.anim.trans_left_in;
    }

    public static int GetAnimationTransLeftOut() {
        return R.anim.trans_left_out;
    }

    /**
     * Each drawable goes into its slot; a failure on one image is caught inside StoreBuiltInImage,
     * so the rest still load. The background drawable is stored under LAUNCHER_IMAGE_BUTTERFLY_LS
     * (9).
     */
    public static void InitBuiltInImages(Activity pActivity) {
        StoreBuiltInImage(pActivity, R.drawable.nice, LAUNCHER_ICON_LOGO);
        StoreBuiltInImage(pActivity, R.drawable.check, LAUNCHER_ICON_CHECK);

        StoreBuiltInImage(pActivity, R.drawable.background, LAUNCHER_IMAGE_BUTTERFLY_LS);
        StoreBuiltInImage(pActivity, R.drawable.settings, LAUNCHER_IMAGE_SETTINGS);
        StoreBuiltInImage(pActivity, R.drawable.plus, LAUNCHER_IMAGE_PLUS);
        StoreBuiltInImage(pActivity, R.drawable.lock, LAUNCHER_IMAGE_LOCK);
        StoreBuiltInImage(pActivity, R.drawable.chev_left, LAUNCHER_ICON_CHEV_LEFT);
        StoreBuiltInImage(pActivity, R.drawable.chev_right, LAUNCHER_ICON_CHEV_RIGHT);
        StoreBuiltInImage(pActivity, R.drawable.edit, LAUNCHER_ICON_EDIT);
        StoreBuiltInImage(pActivity, R.drawable.wifi, LAUNCHER_ICON_WIFI);
        StoreBuiltInImage(pActivity, R.drawable.trash, LAUNCHER_ICON_TRASH);
        StoreBuiltInImage(pActivity, R.drawable.wrench, LAUNCHER_ICON_WRENCH);

        StoreBuiltInImage(pActivity, R.drawable.close, LAUNCHER_ICON_CLOSE);
        StoreBuiltInImage(pActivity, R.drawable.qr_code, LAUNCHER_ICON_QR_CODE);
    }

    /**
     * Copies the raw resource bytes into a buffer sized by available(), filled by a single read,
     * then hands buffer, size and slot id to the engine; any exception on the way returns false.
     */
    static boolean StoreBuiltInImage(Activity pActivity, int nRef, int id) {
        try {
            InputStream source = pActivity.getResources().openRawResource(nRef);
            int nSize = source.available();
            byte[] arrSourceBuffer = new byte[nSize];
            source.read(arrSourceBuffer);

            TSClientEngine.MainWndStoreBuiltInImage(arrSourceBuffer, nSize, id);
            return true;
        }
        catch (Exception e) {
        }

        return false;
    }

    /**
     * One request with code 100 asks for camera, audio, storage, Bluetooth and notification
     * permissions; that code is what CheckPermissionsExt uses to start the location steps.
     */
    public static void CheckPermissions(Activity pActvity) {
        String[] szPermissions;

        szPermissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.POST_NOTIFICATIONS
        };

        ActivityCompat.requestPermissions(pActvity, szPermissions, 100);
    }

    /**
     * Continues the chain from the code of a finished request; codes other than 100 and 101 do
     * nothing.
     */
    public static void CheckPermissionsExt(Activity pActvity, int nRequestCode) {
        switch (nRequestCode) {
            case 100: {
                // With background location already granted, the whole location step is skipped.
                if (ContextCompat.checkSelfPermission(pActvity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) return;
                String[] szPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

                // When Android says a rationale is due, the dialog explains first and requests
                // only if the user presses OK; "No Thanks" ends the chain there.
                if (ActivityCompat.shouldShowRequestPermissionRationale(pActvity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(pActvity)
                            .setTitle(com.solbetor.R.string.location_basic_permission_title)
                            .setMessage(com.solbetor.R.string.location_basic_permission_desc).setPositiveButton(R.string.location_permission_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(pActvity, szPermissions, 101);
                                }
                            })
                            .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    ActivityCompat.requestPermissions(pActvity, szPermissions, 101);
                }

                break;
            }

            // Background location is requested only once coarse or fine location is held; either
            // one is enough.
            case 101: {
                boolean bFGHave = ContextCompat.checkSelfPermission(pActvity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                bFGHave |= ContextCompat.checkSelfPermission(pActvity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (!bFGHave) return;

                if (ActivityCompat.shouldShowRequestPermissionRationale(pActvity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(pActvity)
                            .setTitle(com.solbetor.R.string.location_background_permission_title)
                            .setMessage(com.solbetor.R.string.location_background_permission_desc).setPositiveButton(R.string.location_permission_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Request code 0 has no case in this switch, so the chain ends
                                    // after this request.
                                    ActivityCompat.requestPermissions(pActvity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 0);
                                }
                            })
                            .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    ActivityCompat.requestPermissions(pActvity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 0);
                }

                break;
            }
        }
    }

    /**
     * Returns the ML Kit processor typed as the shared QRProcessor.
     */
    public static QRProcessor CreateQRProcessor(Activity pActvity) {
        AndroidQRProcessor pProcessor = new AndroidQRProcessor(pActvity);

        return pProcessor;
    }

    public static int QRProcessorTargetImageId() {
        return R.drawable.qr_target;
    }

    public static void OnMainViewCreated(View rootView) {
        // The listener always returns CONSUMED, so child views receive no insets; with no live
        // GViewerActivity, or outside edge-to-edge mode, consuming them is all it does.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            GViewerActivity g_pInstance = GViewerActivity.g_pInstance;
            if (g_pInstance == null) return WindowInsetsCompat.CONSUMED;

            if (g_pInstance.EdgeToEdgeMode()) {
                WindowManager wm = (WindowManager) g_pInstance.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Real metrics give the full physical display size, including the areas under the
                // system bars.
                wm.getDefaultDisplay().getRealMetrics(displayMetrics);
                int nWidth = displayMetrics.widthPixels;
                int nHeight = displayMetrics.heightPixels;

                // A square display counts as landscape, so its status bar is hidden.
                boolean bPortrait = nHeight>nWidth;

                Window window = GViewerActivity.g_pInstance.getWindow();
                WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
                if (bPortrait)
                    windowInsetsController.show(WindowInsetsCompat.Type.statusBars());
                else
                    windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());

                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                HLSurfaceRenderer renderer = g_pInstance.GetSurfaceRenderer();

                ElanInsets betterInsets = new ElanInsets();
                betterInsets.left = insets.left;
                betterInsets.right = insets.right;
                betterInsets.top = insets.top;
                betterInsets.bottom = insets.bottom;

                // Each side takes the larger of the bar and cutout insets: a 24 px status bar
                // above an 80 px notch gives a top inset of 80.
                Insets displayCutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
                betterInsets.left = Math.max(betterInsets.left, displayCutout.left);
                betterInsets.right = Math.max(betterInsets.right, displayCutout.right);
                betterInsets.top = Math.max(betterInsets.top, displayCutout.top);
                betterInsets.bottom = Math.max(betterInsets.bottom, displayCutout.bottom);

                // The renderer receives the full display size together with the merged insets, not
                // a size already reduced by them.
                renderer.OnSurfaceSizeChanged(nWidth, nHeight, betterInsets);
            }

            return WindowInsetsCompat.CONSUMED;
        });
    }

    public static void SetEdgeToEdgeMode(Window window, boolean bOn) {
        // Bars become transparent (0) when on and opaque black when off.
        int nColor = bOn ? 0 : 0xFF000000;

        window.setNavigationBarColor(nColor);
        window.setStatusBarColor(nColor);

        // When on, the decor stops fitting system windows, so content extends behind the bars.
        WindowCompat.setDecorFitsSystemWindows(window, !bOn);
        // When on, layout extends into short-edge cutouts; when off, FLAG_LAYOUT_NO_LIMITS is
        // cleared.
        if (bOn)
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }
}
