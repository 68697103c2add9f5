/*
 * Requests one runtime permission under a request id, and the activity's result callback then asks
 * isPermissionGranted about that permission. PermissionDeniedDialog tells the user it was refused
 * and can close the screen once it is dismissed. The id given to requestPermission comes back with
 * the result, so the activity can match the answer to its request.
 */
package com.meizu.smart.wristband.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.meizu.smart.wristband.R;

/**
 * Asks for a permission at run time and reads the answer.
 */
public class PermissionUtils {

    public static void requestPermission(AppCompatActivity activity, int requestId, String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestId);
    }

    /**
     * The two result arrays are parallel. The first entry whose name matches decides the answer.
     * If the permission is absent, as when the request is cancelled and the arrays are empty, the
     * answer is false.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /** Says that the permission was refused; closes the screen after, when asked to. */
    public static class PermissionDeniedDialog extends DialogFragment {
        private static final String FINISH = "finish";

        /**
         * The finish flag travels in the arguments Bundle, not a field, so it survives the
         * fragment being recreated after rotation.
         */
        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            Bundle arguments = new Bundle();
            arguments.putBoolean(FINISH, finishActivity);
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The message is always the location-permission text; OK only dismisses, which leads
            // to onDismiss.
            return new AlertDialog.Builder(getActivity()).setMessage(R.string.location_permission_denied)
                    .setPositiveButton(android.R.string.ok, null).create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // getActivity is null once the fragment is detached, so the check skips finishing a
            // screen that is already gone.
            if (getArguments().getBoolean(FINISH) && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
