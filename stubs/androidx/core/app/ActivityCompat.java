/* Stand-in for androidx.core's ActivityCompat (androidx is not on Maven Central): just the callback interface. */
package androidx.core.app;

public class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
