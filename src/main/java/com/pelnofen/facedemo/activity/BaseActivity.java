/*
 * A base class for activities that checks runtime permissions, turns the permission-request result
 * into one all-granted flag for the abstract afterRequestPermission, and shows toasts posted to
 * the UI thread so they can be called from any thread.
 */
package com.pelnofen.facedemo.activity;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Check whether the permissions have been authorized
     * @param neededPermissions needed permissions
     * @return returns true if all the needed permissions have been authorized, false otherwise
     */
    protected boolean checkPermissions(String[] neededPermissions) {
        // No permissions to check counts as granted.
        if (neededPermissions == null || neededPermissions.length == 0) {
            return true;
        }
        boolean allGranted = true;
        for (String neededPermission : neededPermissions) {
            // The &= keeps checking every permission instead of stopping at the first denial, and
            // the result is true only if each one is granted.
            allGranted &= ContextCompat.checkSelfPermission(this, neededPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    abstract void afterRequestPermission(int requestCode, boolean isAllGranted);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllGranted = true;
        // An empty grantResults array leaves isAllGranted true, so afterRequestPermission is then
        // told everything was granted.
        for (int grantResult : grantResults) {
            isAllGranted &= (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        afterRequestPermission(requestCode, isAllGranted);
    }

    protected void showToast(final String s) {
        // Posting through runOnUiThread lets background and binder callbacks show toasts safely.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showLongToast(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
            }
        });
    }
}
