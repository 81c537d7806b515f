/*
 * Checks, requests and explains the runtime permissions that the app groups into phone, account
 * and storage. Callers can test the primary set, which is phone plus account, or list every
 * missing permission. showPermissionPopup turns the missing list into a single non-cancelable
 * dialog. That dialog shows one plain message or a list of permission groups, and its buttons
 * either open the app's system settings page or finish the activity. The static permissionDialog
 * lets later calls see whether a popup is already on screen.
 */
package com.samsung.radio.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Helper class for permissions */
public class PermissionHelper {
    private static final String tag = PermissionHelper.class.getSimpleName();

    /**
     * This holds the last dialog created, so showPermissionPopup does not stack a second one over
     * a visible one. It becomes null when a call finds nothing missing.
     */
    private static AlertDialog permissionDialog = null;

    /** Permission groups requested by the app */
    public interface PermissionGroups {
        /**
         * The arrays are shared constants. The order in which they are concatenated below decides
         * which permission labels the single-message popup and which one survives label
         * de-duplication.
         */
        String phonePermissions[] = {
            Manifest.permission.READ_PHONE_STATE
        };
        String accountPermissions[] = {
            Manifest.permission.GET_ACCOUNTS
        };
        String storagePermissions[] = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    /**
     * Check whether all given permissions are granted
     *
     * @param context context used for the check
     * @param permissions permissions to check
     * @return true if all permissions granted, or false if one of them is denied
     */
    public static boolean hasPermissions(Context context,  String[] permissions) {

        // This returns on the first denied permission. An empty array never enters the loop and
        // yields true.
        boolean result = true;

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                                                    != PackageManager.PERMISSION_GRANTED) {
                Logger.debug(tag, "hasSelfPermission", "don't have " + permission + " permission");
                result = false;
                break;
            }
        }

        return result;
    }

    public static boolean hasAllPermissions(Context context) {
        // Storage permissions are not part of this check, so this can be true while
        // getMissingPermissions still reports storage entries.
        return hasPermissions(context, getPrimaryPermissions());
    }

    public static String[] getMissingPermissions(Context context) {
        List<String> permissionList = new ArrayList<String>();
        // This checks every permission, not just the primary ones, and keeps the account, phone,
        // storage order. An empty array means everything is granted.
        for (String permission : getAllPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission)
                                                    != PackageManager.PERMISSION_GRANTED) {
                Logger.debug(tag, "hasSelfPermission", permission + " permission is disabled");
                permissionList.add(permission);
            }
        }
        return permissionList.toArray(new String[permissionList.size()]);
    }

    /**
     * The order is account, phone, storage, which fixes the row order in the popup list.
     */
    private static String[] getAllPermissions() {
        List<String> permissionList = new ArrayList<String>();
        permissionList.addAll(Arrays.asList(PermissionGroups.accountPermissions));
        permissionList.addAll(Arrays.asList(PermissionGroups.phonePermissions));
        permissionList.addAll(Arrays.asList(PermissionGroups.storagePermissions));
        return permissionList.toArray(new String[permissionList.size()]);
    }

    private static String[] getPrimaryPermissions() {
        List<String> permissionList = new ArrayList<String>();
        permissionList.addAll(Arrays.asList(PermissionGroups.phonePermissions));
        permissionList.addAll(Arrays.asList(PermissionGroups.accountPermissions));
        return permissionList.toArray(new String[permissionList.size()]);
    }


    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // This expects at least one permission, since only permissions[0] is checked for a
        // rationale. The rationale result is only logged, and the request below is made in every
        // case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
            // The user denied before; only logged here.
            Logger.debug(tag, "requestPermissions", "need to explain to user");
        }

        Logger.debug(tag, "requestPermissions", "Trying to get permission");

        // The user's answer is delivered to the activity's onRequestPermissionsResult with this
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Show request popup that can display multiple missing permissions
     */
    public static void showPermissionPopup(Activity activity) {
        Logger.debug(tag, "showCustomRequestPopup", "is called");

        // This is recomputed on every call, so the dialog reflects the grants at the time it is
        // shown.
        String[] permissions = getMissingPermissions(activity);
        // A new dialog is built only when none exists or the previous one has been dismissed.
        // Otherwise the call does nothing.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            Logger.debug(tag, "showCustomRequestPopup", "create & show the dialog");
            // This is null when nothing is missing, in which case nothing is shown and the field
            // is cleared.
            permissionDialog = createPermissionDialog(activity, permissions);
            if (permissionDialog != null) {
                permissionDialog.show();
            }
        }
    }

    private static AlertDialog createPermissionDialog(final Activity activity, String[] permissions) {
        if (permissions.length == 0) {
            return null;
        }

        // One missing permission, or two when one of them is a storage permission, gets a plain
        // message labelled by permissions[0]. For example, missing READ_EXTERNAL_STORAGE and
        // WRITE_EXTERNAL_STORAGE gives one sentence naming the storage group. Any other count
        // builds a custom view with a list of groups.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                                                                        R.style.PermissionDialog);

        // build dialog view
        if (permissions.length == 1 || (permissions.length == 2 &&
                containsStoragePermission(permissions))) {

            // a single permission group: plain message
            builder.setMessage(ToastHelper.highlightMatch(
                String.format(MusicRadioApp.getAppContext().getString(
                                    R.string.mr_permission_single_popup_text),
                                    MusicRadioApp.getAppContext().getString(R.string.mr_app_name),
                                    getPermissionGroupLabel(activity, permissions[0])),
                                    MusicRadioApp.getAppContext().getString(R.string.mr_app_name)));
        } else {
            // The app name is formatted into the notice and then highlighted inside it when set on
            // the TextView below.
            final String notice = String.format(MusicRadioApp.getAppContext()
                    .getString(R.string.mr_permission_multi_popup_text),
                            MusicRadioApp.getAppContext().getString(R.string.mr_app_name));

            Set<String> labels = new HashSet<>();
            ArrayList<String> filteredPermissions = new ArrayList<>();

            // READ and WRITE external storage share a group label, so only the first of them is
            // kept. For example, missing GET_ACCOUNTS, READ and WRITE external storage gives two
            // rows. Permissions whose label lookup fails all map to a null label, and only the
            // first of those is kept.
            for (String permission: permissions) {
                String label = getPermissionGroupLabel(activity, permission);
                if (labels.add(label)) {
                    filteredPermissions.add(permission);
                }

            }


            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because AlertDialog.Builder.setView takes ownership of the
            // layout.
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.mr_permission_dialog,
                    null);

            TextView desc = (TextView) view.findViewById(R.id.mr_permission_desc);
            desc.setText(ToastHelper.highlightMatch(notice,
                    MusicRadioApp.getAppContext().getString(R.string.mr_app_name)));

            ListView lv = (ListView) view.findViewById(R.id.mr_permission_list);

            PermissionListAdapter adapter = new PermissionListAdapter(
                    activity,
                    R.layout.mr_permission_list_item,
                    filteredPermissions);

            lv.setAdapter(adapter);

            builder.setView(view);
        }

        // Together with setCanceledOnTouchOutside(false) below, this means the dialog can only be
        // closed through its two buttons.
        builder.setCancelable(false);

        builder.setPositiveButton(
                MusicRadioApp.getAppContext().getString(R.string.mr_permission_settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Open app settings.
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // NEW_TASK opens the system settings screen in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The activity stays alive, so permissions can be rechecked when the user
                        // comes back from settings.
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(
                ToastHelper.formatCapitalization(
                        MusicRadioApp.getAppContext().getString(R.string.mr_negative_button)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit when the user touches the exit button.
                        dialog.dismiss();
                        // This closes the activity that showed the dialog, which is the only way
                        // out of it besides settings.
                        activity.finish();
                    }
                });

        // This local shadows the static field; showPermissionPopup is what stores the returned
        // dialog into it.
        AlertDialog permissionDialog = builder.create();
        permissionDialog.setCanceledOnTouchOutside(false);

        return permissionDialog;
    }

    private static boolean isStoragePermission(String permission) {
        // Null yields false rather than throwing.
        return permission != null &&
                (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    private static boolean containsStoragePermission(String[] permissions) {
        for (String permission: permissions) {
            if (isStoragePermission(permission)) {
                return true;
            }
        }
        return false;
    }


    private static String getPermissionGroup(String permission) {
        // This maps to the platform permission-group names. Any other permission returns null.
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return "android.permission-group.PHONE";
            case Manifest.permission.GET_ACCOUNTS:
                return "android.permission-group.CONTACTS";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "android.permission-group.STORAGE";
        }
        return null;
    }

    private static String getPermissionGroupLabel(Context context, String permission) {
        String label = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                String group = getPermissionGroup(permission);
                // Any exception from the lookup, including for a permission with no mapped group,
                // is printed and leaves label null.
                PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(
                        group, 0);
                label = context.getString(groupInfo.labelRes);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return label;
    }

    /**
     * Each list row shows the group label and icon for one permission, both looked up again from
     * PackageManager.
     */
    private static class PermissionListAdapter extends ArrayAdapter<String> {
        private Context context;
        private int layoutRes;
        private LayoutInflater inflater;

        public PermissionListAdapter(Context context, int layoutRes,
                ArrayList<String> responseItems) {
            super(context, layoutRes, responseItems);
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.layoutRes = layoutRes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String permission = getItem(position);

            // A new row is inflated on every call, and convertView is not reused.
            View layout = inflater.inflate(layoutRes, null);

            TextView name = (TextView) layout.findViewById(R.id.mr_permission_name);
            ImageView icon = (ImageView) layout.findViewById(R.id.mr_permission_icon);
            // A null label, from a failed lookup, leaves the row's text empty.
            name.setText(getPermissionGroupLabel(context, permission));

            PackageManager packageManager = this.context.getPackageManager();
            if (packageManager != null) {
                // This repeats the group lookup to get the icon. If it fails, the icon keeps
                // whatever the row layout provides.
                try {
                    String group = getPermissionGroup(permission);
                    PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(
                            group, 0);

                    icon.setImageDrawable(groupInfo.loadIcon(packageManager));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            return layout;
        }
    }
}
