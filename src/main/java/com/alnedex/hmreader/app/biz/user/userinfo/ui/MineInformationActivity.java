/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, gender, birthday, area
 * and personality text. After the views are bound, an optional ThirdPartyInfo extra is copied
 * field by field into the user module, and the widgets are then filled from the module's current
 * User. Each field saves through its own path. Dialogs and pickers call back into setSex, setDate
 * and setArea. Photo results go through startCrop to handleCropResult, which writes a JPEG and
 * calls modifyIcon. Personality text is saved on focus loss and again in onDestroy. The typed
 * nickname is submitted only when leaving through the toolbar navigation or the back key, and the
 * activity finishes after a successful submit. The captureFile, cropFile and requestHandler fields
 * carry state between these separate callbacks.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.wheel.OptionsPickerView;
import com.iflytek.lab.widget.wheel.TimePickerView;
import com.iflytek.lab.widget.wheel.model.PickerItem;
import com.iflytek.lab.widget.wheel.model.PickerItemGroup;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.image.ImageOptions;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.oppact.launch.OppActLauncher;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.domain.Province;
import com.alnedex.hmreader.app.biz.user.domain.ProvinceInfo;
import com.alnedex.hmreader.app.biz.user.domain.ThirdPartyInfo;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.WeChatInfoLoader;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.ProvincePresenter;
import com.alnedex.hmreader.app.biz.user.userinfo.view.LoginListener;
import com.alnedex.hmreader.app.biz.user.userinfo.listener.AvatarEditListener;
import com.alnedex.hmreader.app.biz.user.userinfo.view.ProvinceListener;
import com.alnedex.hmreader.app.biz.user.userinfo.view.WeChatInfoListener;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/***
 * 自己的个人信息
 */
@EActivity(R.layout.activity_mine_information)
public class MineInformationActivity
        extends HMBaseActivity
        implements View.OnFocusChangeListener,View.OnTouchListener,ProvinceListener,AvatarEditListener,WeChatInfoListener {

    @ViewById
    Toolbar toolbar;

    @ViewById(R.id.nickname)
    EditText nicknameEdit;

    @ViewById
    RelativeLayout layoutSex;

    @ViewById
    TextView genderText;

    @ViewById
    RelativeLayout layoutBirthDay;

    @ViewById
    TextView birthDayText;

    @ViewById
    RelativeLayout layoutArea;

    @ViewById
    TextView areaText;

    @ViewById
    ImageView avatarView;

    @ViewById(R.id.personality_edit)
    EditText personalityEdit;

    /**
     * Injected by AndroidAnnotations from the "thirdPartyInfo" intent extra. It is put there only
     * by the three-argument start, so it stays null when the activity is opened through the
     * one-argument start.
     */
    @Extra
    ThirdPartyInfo thirdPartyInfo;

    /**
     * Replaced with a new presenter on every area click; its province list arrives in
     * onProvinceList.
     */
    ProvincePresenter areaPresenter;

    /**
     * Created on every birthday click; onBackPressed dismisses an open picker and clears this
     * reference.
     */
    TimePickerView birthDayPicker;

    /**
     * Built in onProvinceList once provinces have loaded; back-press handling dismisses and clears
     * it like the birthday picker.
     */
    OptionsPickerView areaPicker;

    /**
     * Kept so that onCutPhotoResult can close the dialog once the crop step returns.
     */
    AvatarPickerDialog avatarDialog;

    SelectSexDialog sexDialog;

    /**
     * Set through setFile by the avatar dialog before a camera capture; onCapturePhotoResult
     * converts it to a URI, so it must be set before that result arrives.
     */
    private File captureFile;

    /**
     * A fresh temporary file is created for each crop request; handleCropResult reads it as the
     * last image source and then deletes it.
     */
    private File cropFile;

    /**
     * Handle of the nickname request in flight. The loading dialog's cancel listener cancels it
     * and sets it back to null.
     */
    private CallHandler requestHandler;

    /**
     * Opens the screen with no extras, so thirdPartyInfo stays null and no third-party profile
     * data is copied.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MineInformationActivity_.class);
        context.startActivity(intent);
    }
    public static void start(HMThemeBaseActivity context, ThirdPartyInfo thirdPartyInfo, ResultHandler handler) {
        Intent intent = new Intent(context, MineInformationActivity_.class);
        // The extra key must equal the @Extra field name so that AndroidAnnotations injects it
        // into the generated MineInformationActivity_ subclass.
        intent.putExtra("thirdPartyInfo", thirdPartyInfo);
        // Started through jumpForTask with request code 1024, so the caller's ResultHandler
        // receives the outcome when this screen finishes.
        context.jumpForTask(1024, intent, handler);
    }

    @AfterViews
    public void setView() {

        // Both edit fields share onFocusChange. Leaving the personality field saves its text;
        // leaving the nickname field only warns when the field has been emptied.
        personalityEdit.setOnFocusChangeListener(this);
        nicknameEdit.setOnFocusChangeListener(this);
        nicknameEdit.requestFocus();
        fillUserData();
        // Navigation finishes at once when nothing needs submitting. Otherwise submitNickname
        // runs, and it finishes the screen on success or on any failure other than code "1017".
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNicknameChanged()) {
                    finish();
                    return;
                }
                submitNickname();
            }
        });
    }

    public void loginSuccess() {
        // Passes the current page path and launching intent to OppActLauncher.show with the value
        // 5 and no callback.
        OppActLauncher.show(this, 5, getPagePath(), getIntent(), null);
    }

    public void fillUserData() {
        // The user is read before the third-party values below are pushed to the module, and the
        // widgets are filled from this reference.
        final User user = ModuleRegistry.getUserModule().getUser();
        // Copy the third-party profile into the account
        if (thirdPartyInfo != null ) {
            // Each third-party field is pushed only when it is non-blank, so blank values leave
            // the existing profile value untouched.
            if (!StringUtils.isBlank(thirdPartyInfo.getThirdPartyUserName())) {
                ModuleRegistry.getUserModule().modifyNickName(thirdPartyInfo.getThirdPartyUserName(), true, null);
            }

            if (!StringUtils.isBlank(thirdPartyInfo.getThirdPartyUserSex())) {
                ModuleRegistry.getUserModule().modifyGender(thirdPartyInfo.getThirdPartyUserSex(), null);
            }
            if (!StringUtils.isBlank(thirdPartyInfo.getThirdPartyUserBirthday())) {
                ModuleRegistry.getUserModule().modifyBirthDay(thirdPartyInfo.getThirdPartyUserBirthday(), null);
            }
            // A provided address is saved directly. Otherwise, when both access token and openid
            // are present, WeChatInfoLoader fetches the area, and onWeChatInfoSuccess later writes
            // it.
            if (!StringUtils.isBlank(thirdPartyInfo.getThirdPartyUserAddress())) {
                ModuleRegistry.getUserModule().modifyRegion(thirdPartyInfo.getThirdPartyUserAddress(), null);
            } else {
                if (!StringUtils.isBlank(thirdPartyInfo.getAccess_token()) && !StringUtils.isBlank(thirdPartyInfo.getOpenid())) {
                    WeChatInfoLoader weChatInfoLoader = new WeChatInfoLoader(this);
                    weChatInfoLoader.loadWeChatInfo(thirdPartyInfo.getAccess_token(), "" + thirdPartyInfo.getOpenid());
                }
            }

            if (!StringUtils.isBlank(thirdPartyInfo.getThirdPartyUserIcon())) {
                ModuleRegistry.getUserModule().modifyIcon(thirdPartyInfo.getThirdPartyUserIcon(), true, null);
            }
        }
        // Without a user only the default avatar is shown; the text widgets keep their layout
        // defaults.
        if (user == null) {
            User tempUser = new User();
            avatarView.setImageResource(R.drawable.avatar_sel);
        } else {
            if (StringUtils.isBlank(user.absoluteAvatarUrl(AppConfigHelper.getOssUrl()))) {
                user.setUserAvatar(Uri.parse("res://" + getPackageName() + "/2130837633").toString());
                loadAvatar(user.absoluteAvatarUrl(AppConfigHelper.getOssUrl()));
            } else if (!user.getUserAvatar().startsWith("http")) {
               loadAvatar(user.absoluteAvatarUrl(AppConfigHelper.getOssUrl()));
            } else {
                loadAvatar(user.getUserAvatar());
            }

            String nickname = user.getUserNickName();
            // A nickname equal to the literal text "null" is treated like an empty one.
            // setSelection moves the cursor to the end of the shown name.
            if (!TextUtils.isEmpty(nickname) && !"null".equals(nickname)) {
                nicknameEdit.setText(nickname);
                nicknameEdit.setSelection(nickname.length());
            }

            // A user who is neither male nor female leaves genderText at its layout default.
            if (user.isMale()) {
                genderText.setText(R.string.gender_male);
            } else if (user.isFemale()) {
                genderText.setText(R.string.female);
            }

            if (!StringUtils.isEmpty(user.getUserBirthDay())) {
                birthDayText.setText(user.getUserBirthDay());
            }

            if (!StringUtils.isEmpty(user.getUserArea())) {
                areaText.setText(user.getUserArea());
            }
            if (!StringUtils.isEmpty(user.getUserPersonality())) {
                personalityEdit.setText(user.getUserPersonality());
            }
            // This check does not depend on the address branch above; it runs whenever token and
            // openid are both non-blank.
            if (thirdPartyInfo != null && !StringUtils.isBlank(thirdPartyInfo.getAccess_token()) && !StringUtils.isBlank(thirdPartyInfo.getOpenid())) {
                WeChatInfoLoader weChatInfoLoader = new WeChatInfoLoader(this);
                weChatInfoLoader.loadWeChatInfo(thirdPartyInfo.getAccess_token(), "" + thirdPartyInfo.getOpenid());
            }
        }
    }

    private void loadAvatar(String url) {
        // Glide loads into the view with the avatar_sel drawable options. Any Throwable raised
        // while building or starting the request is swallowed, so the view keeps its current
        // image.
        try {
            Glide.with(avatarView).load(url)
                    .apply(ImageOptions.drawableOptions(R.drawable.avatar_sel)).into(avatarView);
        } catch (Throwable e) {
        }
    }

    public void clickLayoutAvatar() {
        // Clearing focus first lets onFocusChange save a changed personality before the dialog
        // covers the screen.
        clearFocus();
        // The dialog gets this activity as its AvatarEditListener, which is how setFile receives
        // the capture file.
        avatarDialog = new AvatarPickerDialog(this, this);
        avatarDialog.show();
    }

    public void clickLayoutSex() {
        clearFocus();
        // The dialog reports the chosen label through setSex.
        sexDialog = new SelectSexDialog(this, this);
        sexDialog.show();
    }

    public void clickLayoutBirthDay() {
        clearFocus();
        birthDayPicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // A picked date goes through setDate, which rejects dates after today.
        birthDayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                setDate(date);
            }
        });
        // Start the picker at the saved birthday, or today if none
        String birthdayStr = ModuleRegistry.getUserModule().getUser().getUserBirthDay();
        // Only a null birthday falls back to today's date as the picker's start value.
        if (birthdayStr != null) {
            Date date = DateTimeUtil.formatDate(birthdayStr);
            birthDayPicker.setTime(date);
        } else {
            birthDayPicker.setTime(new Date());
        }
        birthDayPicker.show();
    }

    public void clickLayoutArea() {
        clearFocus();
        areaPresenter = new ProvincePresenter(this);
        // The loaded list comes back through onProvinceList, which builds and shows the area
        // picker.
        areaPresenter.loadProvinces(this);
    }

    public void clearFocus() {
        // Clearing focus triggers onFocusChange with hasFocus false for whichever field held
        // focus.
        nicknameEdit.clearFocus();
        personalityEdit.clearFocus();
    }

    public void onCapturePhotoResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Makes sure the capture file's parent directory exists before FileProvider maps
                // the file.
                captureFile.getParentFile().mkdirs();
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", captureFile);
            } else {
                uri = Uri.fromFile(captureFile);
            }

            if (uri != null) {
                // Crops the photo to a 500 by 500 square.
                startCrop(uri, 500);
            }
        }
    }

    public void onChoosePhotoResult(int resultCode, Intent data) {
        // The picked image's URI comes from the returned intent; a null intent means there is
        // nothing to crop.
        if (data != null) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = data.getData();
            } else {
                uri = data.getData();
            }
            startCrop(uri, 500);
        }
    }

    public void onCutPhotoResult(int resultCode, Intent data) {
        // The avatar dialog is closed as soon as the crop step returns, even when no data comes
        // back.
        if (avatarDialog != null && avatarDialog.isShowing()) {
            avatarDialog.dismiss();
        }
        if (data != null) {
            handleCropResult(data);
        }
    }

    /**
     * Saves the cropped image as the new avatar and uploads it.
     * @param result
     */
    private void handleCropResult(Intent result) {

        // The image is looked up in order: a "data" Bitmap extra, then a file at the returned
        // URI's path, then cropFile. The first non-null result wins.
        Bitmap photo = null;
        Bundle extras = result.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
        }

        if (photo == null) {
            Uri dataUri = result.getData();
            if (dataUri != null) {
                photo = BitmapFactory.decodeFile(dataUri.getPath());
            }
        }

        if (photo == null && cropFile != null && cropFile.exists()) {
            // Some croppers return neither data nor extras; fall back to the output file
            photo = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
        }

        // The temporary crop file is deleted after the fallback read, whether or not decoding
        // succeeded.
        if (cropFile != null && cropFile.exists()) {
            cropFile.delete();
        }

        if (photo != null) {
            File filePath = new File(getExternalFilesDir(""), "avatar");
            // The saved file is named with the current time in milliseconds, for example
            // <millis>.jpg, so each new avatar gets its own file.
            File avatarFile = new File(getExternalFilesDir("avatar"),System.currentTimeMillis()+ ".jpg");

            try {
                FileOutputStream fos = new FileOutputStream(avatarFile);
                // Saved as JPEG at quality 50. The user and the view are updated only when
                // compress reports success.
                boolean saved = photo.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                if (saved) {
                    String path = "file://" + filePath.getAbsolutePath() + "/" + avatarFile.getName();
                    ModuleRegistry.getUserModule().getUser().setUserAvatar(path);
                    Logging.d("TAG", "------------path---------" + path);
                    loadAvatar(path);
                    // The upload is attempted only with a network connection. Offline, a failure
                    // toast is shown but the local avatar stays set.
                    if (IflyHelper.isConnectNetwork(this)) {
                        File finalImg =  new File(filePath.getAbsolutePath() + "/" + avatarFile.getName());
                        ModuleRegistry.getUserModule().modifyIcon(finalImg.getAbsolutePath(), false, null);
                    } else {
                        showToast(getString(R.string.uploadFailure));
                    }
                }
            }catch (Exception e){
                // Save or upload errors are reported with the user id attached instead of being
                // shown to the user.
                String message = getString(R.string.mineinfo_save_avatar) + "userId:" + ModuleRegistry.getUserModule().getUser().getUserId();
                ExceptionHandler.report("error.mine.information", new Exception(message, e));
            }
        }
    }

    private void startCrop(Uri uri, int size) {
        // Relies on another app handling the crop action. The grant flags let it read the source
        // URI and write the output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.setDataAndType(uri, "image/*");
        // Requests a 1:1 crop area scaled to size by size pixels; with 500 the result is 500x500.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);

        // return-data false asks the cropper to write to EXTRA_OUTPUT rather than return a Bitmap,
        // which is why handleCropResult falls back to cropFile.
        intent.putExtra("return-data", false);

        // Each crop request replaces cropFile, so only the most recent request's output file is
        // read.
        cropFile = createCropFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, 12);
    }
    @Override
    public void setFile(File file) {
        this.captureFile = file;
    }

    @Override
    public void setSex(String sex) {
        String gender = "";
        // Only this exact label maps to gender code "1". Every other value, including null, maps
        // to "2". The label itself is shown unchanged.
        if ("\u7537".equals(sex)) {
            gender = "1";
        } else {
            gender = "2";
        }
        ModuleRegistry.getUserModule().modifyGender(gender, null);
        genderText.setText(sex);
    }

    public void setDate(Date date) {
        // Both dates become yyyy-MM-dd strings so that isTrueTime can compare them as numbers.
        String birthDay = getTime(date);
        String currentData = getTime(new Date());
        User user = ModuleRegistry.getUserModule().getUser();
        String oldBirthDay = user.getUserBirthDay();
        // Today's date is accepted. A future date shows a toast and puts back the previous
        // birthday if there was one; the module is called only when the birthday actually changed.
        if (isTrueTime(birthDay, currentData)) {
                birthDayText.setText(birthDay);
                if (!birthDay.equals(user.getUserBirthDay())) {
                    ModuleRegistry.getUserModule().modifyBirthDay(getTime(date), null);
                }
        } else {
            showToast(getString(R.string.pickerview_false));
            if (!StringUtils.isEmpty(oldBirthDay)) {
                birthDayText.setText(oldBirthDay);
            }
        }
    }

    private String getTime(Date date) {
        // Formats with the default locale; a new formatter is built on each call.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public boolean isTrueTime(String birthDay, String current) {

        // Removing dashes, whitespace and colons turns yyyy-MM-dd into a yyyyMMdd number, whose
        // numeric order matches calendar order. For example, the day after today is one or more
        // higher. Any other leftover character makes Long.valueOf throw NumberFormatException.
        long birth = Long.valueOf(birthDay.replaceAll("[-\\s:]", ""));
        long currentDate = Long.valueOf(current.replaceAll("[-\\s:]", ""));

        return birth <= currentDate;
    }

    public void setArea(String data) {
        // The label is always updated, but the module is called only when the area differs from
        // the saved one.
        areaText.setText(data);
        if (!TextUtils.equals(ModuleRegistry.getUserModule().getUser().getUserArea(), data)) {
            ModuleRegistry.getUserModule().modifyRegion(data, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open birthday picker, then an open area picker; only when neither
        // is showing does the screen close. onKeyDown may already consume back when the nickname
        // needs submitting.
        if (birthDayPicker != null && birthDayPicker.isShowing()) {
            birthDayPicker.dismiss();
            birthDayPicker = null;
        } else if (areaPicker != null && areaPicker.isShowing()) {
            areaPicker.dismiss();
            areaPicker = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not run while
        // the nickname is being submitted.
        if (keyCode == KeyEvent.KEYCODE_BACK && isNicknameChanged()) {
            submitNickname();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Saves a changed personality one last time, then calls updateUser before the base
        // teardown.
        User user = ModuleRegistry.getUserModule().getUser();
        String personality = personalityEdit.getText().toString();
        if (!personality.equals(user.getUserPersonality())) {
            ModuleRegistry.getUserModule().modifySign(personality, null);
        }
        updateUser();
        super.onDestroy();
    }

    private static List<ProvincePickerGroup> toProvinceItems(List<Province> list) {
        // Capacity is the list size, or 1 for a null or empty list. In that case the returned list
        // is empty.
        int size = ListUtils.size(list) <= 0 ? 1 : ListUtils.size(list);
        List<ProvincePickerGroup> provinceItems = new ArrayList<ProvincePickerGroup>(size);
        if (!ListUtils.isEmpty(list)) {
            for (Province province : list) {
                provinceItems.add(new ProvincePickerGroup(province));
            }
        }
        return provinceItems;
    }

    @Override
    public void onProvinceList(ProvinceInfo info) {
        // A null info shows no picker.
        if (info != null) {
            Logging.d("TAG", "" + info.getProvinceList().size());
            areaPicker = new OptionsPickerView(MineInformationActivity.this);
            final List<ProvincePickerGroup> pickerItems = toProvinceItems(info.getProvinceList());

            areaPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // options1 indexes the province group and option2 indexes the city inside it;
                    // options3 is not used. The label is province name, two spaces, then city
                    // name, for example "A  B".
                    ProvincePickerGroup group = pickerItems.get(options1);
                    PickerItem cityItem = group.getChildren().get(option2);
                    String area = group.getPickerViewText() + "  " + cityItem.getPickerViewText();
                    setArea(area);
                }
            });

            areaPicker.setPicker(pickerItems);
            areaPicker.show();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus loss does anything here, and only for the two edit fields.
        User user = ModuleRegistry.getUserModule().getUser();

        switch (v.getId()) {
            case R.id.nickname:
                if (!hasFocus) {
                    String beforeNickname = nicknameEdit.getText().toString().trim();
                    // An emptied nickname only triggers a warning, and only if the user had a
                    // nickname before; nothing is saved here.
                    if (TextUtils.equals(beforeNickname, "") && !TextUtils.isEmpty(user.getUserNickName())) {
                        HMToast.show(this, getString(R.string.nickname_cannot_empty));
                    }
                }
                break;
            case R.id.personality_edit:
                if (!hasFocus) {
                    String personality = personalityEdit.getText().toString();
                    // Personality text is saved on every focus loss where it differs from the
                    // stored value.
                    if (!personality.equals(user.getUserPersonality())) {
                        ModuleRegistry.getUserModule().modifySign(personality, null);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.nickname:
                nicknameEdit.requestFocus();
                break;
            case R.id.personality_edit:
                personalityEdit.requestFocus();
                break;
        }
        // Returning false lets the touch continue to the view's normal handling after focus is
        // requested.
        return false;
    }

    @Override
    protected String getStatisticsPageName() {
        // Page name under which this screen is reported for statistics.
        return "PAGE_PERSONAL";
    }

    @Override
    public void onWeChatInfoStart() {

    }

    @Override
    public void onWeChatInfoSuccess(String area) {
        clearFocus();
        if (!StringUtils.isBlank(area)) {
            try {
                areaText.setText(area);
                ModuleRegistry.getUserModule().modifyRegion(area, null);
            } catch (Exception e) {
                User user = ModuleRegistry.getUserModule().getUser();
                String message = getString(R.string.mineinfo_update_wechat_area) + "userId:" + user.getUserId();
                ExceptionHandler.report("error.mine.information", new Exception(message, e));
            }
        }
    }

    @Override
    public void onWeChatInfoFailure(IflyException exception) {

    }

    @Override
    public void onWeChatInfoEnd() {

    }

    /**
     * Adapts a Province to the picker's group type, with one CityPickerItem child per city. A null
     * province gets an empty name and no children.
     */
    private static final class ProvincePickerGroup implements  PickerItemGroup {

        private Province province;
        private List<CityPickerItem> cityItems;

        public ProvincePickerGroup(Province province) {
            this.province = province;
            // Capacity is 1 for a null province, otherwise the city count.
            int cityItemSize = province == null ? 1 : ListUtils.size(province.getCity());
            cityItems = new ArrayList<CityPickerItem>(cityItemSize);
            if (province != null) {
                for (Province.City city : province.getCity()) {
                    cityItems.add(new CityPickerItem(city));
                }
            }
        }

        @Override
        public List<? extends PickerItem> getChildren() {
            return cityItems;
        }

        @Override
        public String getPickerViewText() {
            return province == null ? "" : province.getName();
        }

        @Override
        public String toString() {
            return getPickerViewText();
        }
    }

    /**
     * Adapts a city to a picker entry; a null city shows an empty label.
     */
    private static final class CityPickerItem implements PickerItem {


        private Province.City city;

        public CityPickerItem(Province.City city) {
            this.city = city;
        }

        @Override
        public String getPickerViewText() {
            return city == null ? "" : city.getName();
        }

        @Override
        public String toString() {
            return getPickerViewText();
        }
    }

    private File createCropFile() {
        // Names the temporary crop output with the current milliseconds followed by
        // "small.tmp.jpg", in the external "avatar" files directory.
        return new File(getExternalFilesDir("avatar"), System.currentTimeMillis() + "small" + ".tmp.jpg");
    }

    // True when the nickname still has to be submitted (blank or different from the saved one)
    private boolean isNicknameChanged() {
        User user = ModuleRegistry.getUserModule().getUser();
        // With no user there is nothing to submit, so toolbar navigation just finishes.
        if (user == null) {
            return false;
        }
        String nickname = nicknameEdit.getText().toString();
        // A blank field counts as changed. For example, saved "Ann" with field "Ann" gives false,
        // while a field of spaces gives true, which leads to submitNickname's empty-name toast and
        // keeps the screen open.
        if (StringUtils.isBlank(nickname) || !TextUtils.equals(nickname, user.getUserNickName())) {
            return true;
        }
        return false;
    }

    private void submitNickname() {
        String nickname = nicknameEdit.getText().toString();
        // A blank nickname is never sent; the user is told and the screen stays open.
        if (StringUtils.isBlank(nickname)) {
            showToast(getString(R.string.nickname_cannot_empty));
            return;
        }

        IUserModule userModule = ModuleRegistry.getUserModule();
        // The old nickname is captured before the request so that the failure path can restore it.
        final String oldNickname = userModule.getUser().getUserNickName();
        showLoadingDialog("\u6b63\u5728\u63d0\u4ea4", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the loading dialog cancels the request and drops the handle, so no
                // late result is awaited.
                if (MineInformationActivity.this.requestHandler != null) {
                    MineInformationActivity.this.requestHandler.cancel();
                    MineInformationActivity.this.requestHandler = null;
                }
            }
        });
        requestHandler = userModule.modifyNickName(nickname, false, new LoginListener() {

            @Override
            public void onSuccess(String phone, String userId, String token) {
                hideLoadingDialog();
                finish();
            }

            @Override
            public void onFailure(String phone, String userName, String password, IflyException exception) {
                hideLoadingDialog();
                String message = exception == null ? null : exception.getMessage();
                String errorCode = exception == null ? null : exception.getCode();
                // Error code "1017" restores the old nickname, moves the cursor to its end and
                // shows the server's message, keeping the screen open. Any other failure shows a
                // generic toast and finishes.
                if (TextUtils.equals(errorCode, "1017")) {
                    nicknameEdit.setText(oldNickname);
                    int nicknameLen = StringUtils.length(oldNickname);
                    if (nicknameLen > 0) {
                        nicknameEdit.setSelection(nicknameLen);
                    }
                    showToast(message);
                } else {
                    showToast("\u4fee\u6539\u6635\u79f0\u5931\u8d25");
                    finish();
                }
            }
        });
    }
}
