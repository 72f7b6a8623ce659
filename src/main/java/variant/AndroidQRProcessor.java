/*
 * Decodes QR codes from NV21 camera frames with the ML Kit barcode scanner, limited to the QR
 * format when the processor is built. ProcessImage turns a rotation code into degrees, works out
 * the image rotation and starts an asynchronous scan. It returns null at once; results arrive
 * later, when each decoded value is passed to TSClientEngine.HandleTextInputResult with the
 * caller's surface id.
 */
package variant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.view.Surface;

import baseapp.QRProcessor;
import baseapp.graphics.TSClientEngine;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public class AndroidQRProcessor extends QRProcessor {
    public AndroidQRProcessor(Activity pActvity) {
        m_pScanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build());
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public String ProcessImage(int surfaceId, byte[] arrImageData, int nRetVal, int nOrientation, int nWidth, int nHeight) {
        // Unknown rotation codes are used as degrees unchanged
        int rotation = nRetVal;
        switch (nRetVal) {
            case Surface.ROTATION_0: rotation = 0; break;
            case Surface.ROTATION_90: rotation = 90; break;
            case Surface.ROTATION_180: rotation = 180; break;
            case Surface.ROTATION_270: rotation = 270; break;
        }

        // Rotation is orientation minus display degrees, with 360 added first to keep the result
        // in range: orientation 90 with ROTATION_270 gives (360+90-270)%360 = 180.
        InputImage image = InputImage.fromByteArray(arrImageData, nWidth, nHeight, (360 + nOrientation - rotation) % 360, ImageFormat.NV21);

        Task<List<Barcode>> dd = m_pScanner.process(image);
        dd.addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
            @Override
            public void onSuccess(List<Barcode> barcodes) {
                if (barcodes.size() > 0) {
                    for (int i = 0; i < barcodes.size(); i++) {
                        Barcode barcode = barcodes.get(i);
                        String val = barcode.getDisplayValue();
                        // Each barcode is sent separately, so a frame holding two codes makes two
                        // calls, both with the same surface id.
                        TSClientEngine.HandleTextInputResult(1, val, surfaceId);
                    }
                }
            }
        });

        return null;
    }

    /**
     * One scanner is built per processor and reused for every frame.
     */
    BarcodeScanner m_pScanner = null;
}
