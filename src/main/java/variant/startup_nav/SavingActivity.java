/*
 * Activity that takes JPEG bytes and a time label from its launching intent, writes them to a file
 * under the external-storage ELAN directory, and then offers the file through a share chooser.
 * onCreate and onNewIntent both read the extras and call saveFile, so a relaunch with new extras
 * saves and shares another file. The share chooser is started for a result, and onActivityResult
 * ends the activity when that chooser returns.
 */
package variant.startup_nav;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SavingActivity extends Activity {


    /**
     * Request code for the share chooser; onActivityResult finishes the activity only when the
     * returned code matches it.
     */
    private final int szFinalRequestCode = 987123475;

    /**
     * Set only in onNewIntent; when present, its extras take precedence over getIntent().
     */
    protected Intent m_pIntent;
    /**
     * Static pointer to the most recently created instance.
     */
    public static SavingActivity g_pInstance = null;

    byte szImageBytes[] = null;
    String szTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the Instance Pointer
        g_pInstance = this;

        Bundle bExtras = getIntent().getExtras();

        if(m_pIntent != null) bExtras = m_pIntent.getExtras();

        // Expects a byte array under "image" and a string under "time"; a missing "time" gives
        // null, which saveFile puts into the file name as "null".
        szImageBytes = bExtras.getByteArray("image");
        szTime = bExtras.getString("time");

        System.out.println("Saving Activity started from Oncreate");
        try {
            saveFile();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        m_pIntent = intent;

        Bundle bExtras = getIntent().getExtras();
        if(m_pIntent != null) bExtras = m_pIntent.getExtras();
        szImageBytes = bExtras.getByteArray("image");
        szTime = bExtras.getString("time");
        System.out.println("Saving Activity started from OnNewIntent");
        try {
            saveFile();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void saveFile() throws IOException {

        // For example, time "1200" at millis 1700000000000 gives
        // "CameraActivity_1200_1700000000000.jpg"; the millis suffix keeps repeated saves with the
        // same time distinct.
        final String szTitle  = "CameraActivity_"+ szTime+"_"+  System.currentTimeMillis() +".jpg";
        final String szPath   = System.getenv("EXTERNAL_STORAGE")+ "/ELAN/";


        File filePath = new File(szPath);
        // mkdir creates only the last directory level, so the EXTERNAL_STORAGE path must already
        // exist.
        if (!filePath.isDirectory())
            filePath.mkdir();

        File imagePath = new File(szPath + szTitle);
        File imageParent = imagePath.getCanonicalFile().getParentFile();
        // A time value containing separators such as "../x" would resolve outside ELAN, so the
        // canonical parent is compared and the save is rejected.
        if (imageParent == null || !imageParent.equals(filePath.getCanonicalFile()))
            throw new IOException("Invalid file name: " + szTitle);
        OutputStream out = new FileOutputStream(imagePath);

        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imagePath);
        scanFileIntent.setData(contentUri);
        this.sendBroadcast(scanFileIntent);
        out.write(szImageBytes);
        out.close();

        final Handler handler = new Handler(this.getMainLooper());
        // Posting to the main looper defers the chooser until the current lifecycle callback has
        // returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File newfile;
                newfile = new File(szPath +szTitle);


                if (newfile.exists()) {
                    checkFileUriExposure();
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newfile));
                    shareIntent.setType("image/*");
                    startActivityForResult(Intent.createChooser(shareIntent,szTitle),szFinalRequestCode );
                }

            }
        }, 0);



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached for any result code, so the activity finishes whether the user shared or
        // cancelled.
        System.out.println("Saving activity Cancelled");

        if(szFinalRequestCode == requestCode) finish();

    }



    private void checkFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    private boolean checkPermission() {
        int result1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        // True only when both read and write storage permissions are granted.
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }
}
