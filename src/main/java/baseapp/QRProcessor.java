/*
 * ProcessImage ignores every argument and always returns null.
 */
package baseapp;

public class QRProcessor {

   public String ProcessImage(int iEvent, byte[] data, int dx, int dy, int stride, int bytesType) { return null; }
  
};
