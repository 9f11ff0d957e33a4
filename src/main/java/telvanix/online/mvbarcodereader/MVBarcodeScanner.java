/*
 * Declares a ScanningMode enum with three constants; the class has no other members.
 */
package telvanix.online.mvbarcodereader;

public class MVBarcodeScanner {


    public enum ScanningMode {
        SINGLE_AUTO,
        SINGLE_MANUAL,
        MULTIPLE
    }



}
