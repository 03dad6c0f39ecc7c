/*
 * Shows a bottom-anchored, full-width dialog for choosing a new avatar by taking a photo or
 * picking one from the gallery. Taking a photo first asks CameraPermissionHelper for camera
 * access. It then creates a timestamped JPEG file in the external storage root, passes that file
 * to the editor, and starts the camera with request code 10. Picking from the gallery starts an
 * image picker with request code 11. Both launches go through the hosting context cast to
 * HMBaseActivity, so results arrive in that activity's onActivityResult rather than here. A
 * permission denial, or a failed camera launch, shows a prompt that can open the app's system
 * settings page.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.VolumeKeyDialog;
import com.alnedex.hmreader.app.biz.user.userinfo.listener.AvatarEditListener;
import com.alnedex.hmreader.common.permission.CameraPermissionHelper;
import com.alnedex.hmreader.common.permission.model.PermissionResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AvatarPickerDialog extends VolumeKeyDialog implements View.OnClickListener {
    /**
     * Used for resources, the FileProvider lookup and starting activities; the photo and gallery
     * paths cast it to HMBaseActivity, so it must be that kind of activity.
     */
    private Context context;
    /**
     * Receives the capture target through setFile before the camera starts, so the code that
     * handles the result can locate the written image.
     */
    AvatarEditListener editor;

    public AvatarPickerDialog(Context context, AvatarEditListener editor) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.editor = editor;

        // The layout must be set before the findViewById calls at the end of the constructor, or
        // those lookups find no buttons.
        setContentView(R.layout.select_pic_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        int screenWidth = CommonUtils.getScreenWidth(context);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        WindowManager.LayoutParams wl = window.getAttributes();
        // Screen width combined with bottom gravity makes the dialog span the full bottom edge.
        wl.width = screenWidth;
        window.setAttributes(wl);

        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.btn_choice).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    public void onClick(View v) {
        // A one-element array lets the anonymous permission callback assign the intent, since Java
        // only lets inner classes capture effectively final locals.
        final Intent[] intent = new Intent[1];
        switch (v.getId()) {
            case R.id.btn_photo:
                CameraPermissionHelper.requestCameraPermission(getContext(), new CameraPermissionHelper.ResultCallback() {
                    @Override
                    public void onAllGranted(List<PermissionResult> granted) {
                        // The name has the form IMG_ followed by the date and time to the second,
                        // plus .jpg, so two captures within the same second map to the same file.
                        File fileToSave = new File(Environment.getExternalStorageDirectory(), createImageFileName());
                        intent[0] = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Set before the launch because the camera app writes straight to this
                        // path and the result intent does not carry the image.
                        editor.setFile(fileToSave);
                        Uri photoUri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The mkdirs result is ignored, so a directory that already exists or
                            // cannot be created does not stop the launch.
                            fileToSave.getParentFile().mkdirs();
                            photoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileToSave);
                            intent[0].addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        } else {
                            photoUri = Uri.fromFile(fileToSave);
                        }
                        // EXTRA_OUTPUT makes the camera app write the full-size image to this URI
                        // instead of returning a thumbnail in the result data.
                        intent[0].putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // Any exception here, for example no app handling image capture, leads to
                        // the settings prompt as if permission had been denied.
                        try {
                            ((HMBaseActivity) context).startActivityForResult(intent[0], 10);
                        } catch (Exception e) {
                            showPermissionDialog();
                        }
                    }

                    @Override
                    public void onDenied(List<PermissionResult> granted, List<PermissionResult> denied) {
                        showPermissionDialog();
                    }
                });
                break;
            case R.id.btn_choice:
                // The pick result comes back under request code 11, and its data carries the URI
                // of the chosen image.
                intent[0] = new Intent(Intent.ACTION_PICK, null);
                intent[0].setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                ((HMBaseActivity) context).startActivityForResult(intent[0], 11);
                break;
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    /**
     * The right button opens the app's details page in system settings; no listener is attached to
     * the left button here.
     */
    public void showPermissionDialog() {
        new AlertDialog(context).setTitle(context.getString(R.string.permission_tip))
                .setMessage(context.getString(R.string.permission))
                .setRightButton(context.getString(R.string.permission_go), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings();
                    }
                })
                .setLeftButton(context.getString(R.string.permission_cancel)).show();
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen start even if the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { // 运行系统在2.3或以上
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", IflyHelper.getPackageName(), null);
            intent.setData(uri);
        } else { // 2.2或以下
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", IflyHelper.getPackageName());
            }
        }
        context.startActivity(intent);
    }

    private String createImageFileName() {
        // Create an image file name
        Date date = new Date(System.currentTimeMillis());
        // The quotes make IMG literal text; the formatter uses the default locale and time zone,
        // and a new instance is built on each call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String timeStamp = simpleDateFormat.format(date);
        String imageFileName = timeStamp + ".jpg";
        return imageFileName;
    }
}
