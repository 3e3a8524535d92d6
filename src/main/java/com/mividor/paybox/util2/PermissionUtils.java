/*
 * Checks a runtime permission and, when it is missing, shows a dialog explaining why. The dialog's
 * confirm button opens this app's system settings page, and its cancel button runs the caller's
 * listener. Storage, coarse-location and camera wrappers differ only in the permission string and
 * the message resource they pass.
 */
package com.mividor.paybox.util2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.torrenia.ddp.R;

public class PermissionUtils {
    public static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String ACCESS_COARSE_LOCATION_PERMISSION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String CAMERA_PERMISSION = "android.permission.CAMERA";


    public static boolean requestStoragePermission(final Context context,
                                                   DialogInterface.OnClickListener cancelListener){
       return requestPermission(context,
                WRITE_EXTERNAL_STORAGE_PERMISSION,
                context.getString(R.string.need_write_external_storage_permission),cancelListener);

    }

    /**
     * Before API 23, returns true without checking, since permissions are granted at install.
     * Otherwise, it returns false right after showing the dialog, without waiting for the user, so
     * callers must check again later, for example on resume. A null cancelListener just dismisses
     * the dialog.
     */
    public static boolean requestPermission(final Context context, final String requestPermission, final String message,DialogInterface.OnClickListener cancelListener){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    requestPermission) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(context).setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings(context);
                            }
                        })
                        .setNegativeButton("取消", cancelListener).show();
                return false;
            }
        }
        return true;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. The data URI
     * "package:<name>" selects this app's details screen.
     */
    public static void openAppSettings(final Context context){
        Intent intent = new Intent( );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.setAction( "android.settings.APPLICATION_DETAILS_SETTINGS" );
        Uri uri = Uri.fromParts( "package", context.getPackageName(), null);
        intent.setData( uri );
        context.startActivity( intent);
    }

    public static boolean requestLocationPermission(final Context context, DialogInterface.OnClickListener cancelListener) {
        return requestPermission(context,
                ACCESS_COARSE_LOCATION_PERMISSION,
                context.getString(R.string.scan_need_access_coarse_location_permission),
                cancelListener);
    }

    public static boolean requestCameraPermission(final Context context, DialogInterface.OnClickListener cancelListener) {
        return requestPermission(context,
                CAMERA_PERMISSION,
                context.getString(R.string.camera_permission),
                cancelListener);
    }
}
