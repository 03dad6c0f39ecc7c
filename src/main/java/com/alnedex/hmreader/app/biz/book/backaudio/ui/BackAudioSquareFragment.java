/*
 * A frameless dialog with two tabbed pages of background audio (recommended and local), a volume
 * seek bar and a checkbox that turns background audio off for the current book. onViewCreated runs
 * its steps in a fixed order: read arguments, build the pages, bind views, restore state, then
 * register on the BOOK event bus. initViews and initState read book, so the arguments must be read
 * first. Volume changes go straight to the PlayerService and are saved as a custom-volume string
 * preference. Checking the box stores a per-book closed flag and posts a RestartEvent; a
 * CountEvent clears the flag and unchecks the box.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.SwitchView;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.backaudio.local.BackAudioPreference;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.event.CountEvent;
import com.alnedex.hmreader.app.event.RestartEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackAudioSquareFragment extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, SwitchView.OnStateChangedListener {

    private static final String TAG = "BackAudioSquareFragment";
    /**
     * Argument key for the audio id; the book travels under the literal "book.info" key, which
     * newInstance and readArguments must both use.
     */
    private static final String KEY_BACK_AUDIO_ID = "key_ba_id";

    private ViewPager viewPager;
    private SeekBar volumeSeekBar;
    private CheckBox backAudioSwitch;
    private View switchLayout;
    private View maxImage, muteImage;
    private XTabLayout tabLayout;
    private View confirmView;
    /**
     * Child pages in tab order: index 0 is recommended audio, index 1 is local audio. The pager
     * adapter reports a fixed count of 2, so this list must hold two entries.
     */
    private List<Fragment> fragments;
    private long backAudioId;
    private IBook book;

    /**
     * Puts the audio id and the book into the arguments so both are restored if the fragment is
     * recreated.
     */
    public static BackAudioSquareFragment newInstance(long audioId, IBook book) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_BACK_AUDIO_ID, audioId);
        bundle.putSerializable("book.info", book);
        BackAudioSquareFragment instance = new BackAudioSquareFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog frame; the window size is set later in onStart.
        this.setStyle(STYLE_NO_FRAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_back_audio_square, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        setErrorViewListener();
        initViews(view);
        initState();
        EventBusManager.register(this, EventType.BOOK);
    }


    /**
     * Builds the two page fragments. When the recommended page calls onSwitched, the close
     * checkbox is unchecked; that unchecked change has no effect in onCloseBackAudio.
     */
    private void setErrorViewListener() {
        fragments = new ArrayList<>();
        BackAudioFragment backAudioFragment = BackAudioFragment.newInstance(backAudioId, book);
        backAudioFragment.setListener(new BackAudioFragment.SwitchListener() {
            @Override
            public void onSwitched() {
                backAudioSwitch.setChecked(false);
            }
        });
        fragments.add(backAudioFragment);
        fragments.add(LocalBackAudioFragment.newInstance(book));
    }

    /**
     * If there are no arguments, backAudioId stays 0 and book stays null.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            backAudioId = arguments.getLong(KEY_BACK_AUDIO_ID);
            book = (IBook) arguments.getSerializable("book.info");
        }
    }

    private void initViews(View view) {
        tabLayout = (XTabLayout) view.findViewById(R.id.tab_layout);
        confirmView = view.findViewById(R.id.text_confirm);

        backAudioSwitch = (CheckBox) view.findViewById(R.id.switch_back_audio);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.seek_bar_volume);
        maxImage = view.findViewById(R.id.image_volume_max);
        muteImage = view.findViewById(R.id.image_volume_mute);
        maxImage.setOnClickListener(this);
        muteImage.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.backaudio_viewpager);
        // The page type stored for this book picks the tab that is shown first.
        int position = BackAudioPreference.getInstance().getType(book.getBookId());
        // getItem returns the prebuilt fragments from the list instead of creating new ones, so
        // the listener attached earlier stays in effect.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 is titled recommended background audio; every other position is
                // titled local background audio.
                switch (position) {
                    case 0:
                        return "推荐背景音";
                    default:
                        return "本地背景音";
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(position);

        switchLayout = view.findViewById(R.id.backaudio_switch_layout);
        // Tapping the row can only turn closing on and never unchecks it. This matches the
        // checkbox, which swallows touches while it is checked.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!backAudioSwitch.isChecked()) {
                    backAudioSwitch.setChecked(true);
                    onCloseBackAudio(true);
                }
            }
        });

        setupSeekBarTouch();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕信息
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getDialog().getWindow();
        if (window != null) {
            int screenHeight = dm.heightPixels;
            // Full screen width and 80% of the screen height; for example, a 1920 px tall screen
            // gives 1536 px.
            int height = (int) (screenHeight * 0.8f);
            window.setLayout(dm.widthPixels, height);
        }
    }

    // Touches on the seek bar's container are forwarded to the seek bar
    private void setupSeekBarTouch() {
        ((ViewGroup) volumeSeekBar.getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes the DOWN event, so the container keeps receiving the
                // rest of the gesture and the seek bar sees the whole drag.
                volumeSeekBar.dispatchTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * The seek bar maps a player volume of 0..1 to progress 0..100, so 0.35 becomes 35. A volume
     * of 0 or no player falls back to the stored default.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initState() {


        PlayerService player = HMApp.getPlayer();
        if (player != null && player.getVolume() > 0) {
            Logging.d(TAG, "player.getBackAudioVolume()=" + player.getVolume());
            volumeSeekBar.setProgress((int) (player.getVolume() * 100));
        } else {
            float defaultBackgroundVolume = getDefaultVolume();
            Logging.d(TAG, "defaultBackgroundVolume = " + defaultBackgroundVolume);
            volumeSeekBar.setProgress((int) (defaultBackgroundVolume * 100));
        }
        // The listener is attached only after the first setProgress, so restoring the position
        // does not push the value back into the player.
        volumeSeekBar.setOnSeekBarChangeListener(this);

        // Even without an explicit closed flag, the box starts checked when the stored long for
        // the book is negative and no local URI is saved.
        boolean contains = BackAudioPreference.getInstance().isCloseStatus(book.getBookId());
        if (!contains) {
            long duration = BackAudioPreference.getInstance().getStoredLong(book.getBookId());
            String localUri = BackAudioPreference.getInstance().getLocalUri(book.getBookId());
            if (duration < 0 && StringUtils.isBlank(localUri)) {
                contains = true;
            } else {
                contains = false;
            }
        }
        // The box is set before its listener is attached, so restoring state does not report a
        // stat or post a RestartEvent.
        backAudioSwitch.setChecked(contains);
        backAudioSwitch.setOnCheckedChangeListener(this);
        // While checked, touches are consumed so the switch cannot be unchecked by hand
        backAudioSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return backAudioSwitch.isChecked();
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logging.d(TAG, "onProgressChanged: progress=" + progress);
        // Progress 45 gives volume 0.45. This also runs for setProgress calls made by onClick.
        setVolume(progress / 100F);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        Logging.d(TAG, "onStopTrackingTouch progress=" + progress);
        // Saving happens only when the drag ends, not on every step; getDefaultVolume reads this
        // value back.
        BackAudioPreference.getInstance().saveStringAsync("key_back_audio_custom_vol",
                String.valueOf(progress / 100F));
    }

    /**
     * Does nothing when no player exists.
     */
    private void setVolume(float volume) {
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            player.setVolume(volume);
        }
    }

    @Override
    public void switchState(SwitchView switchView, boolean isChecked) {
        onCloseBackAudio(isChecked);
    }

    @Override
    public void onClick(View view) {
        // Only the two volume icons register this listener. Max sets 1.0 and progress 100, mute
        // sets 0 and progress 0. The value is saved right away because no drag ends.
        float volume = 0;
        int id = view.getId();
        if (id == R.id.image_volume_max) {
            setVolume(1F);
            volumeSeekBar.setProgress(100);
            volume = 1F;
        } else if (id == R.id.image_volume_mute) {
            setVolume(0F);
            volumeSeekBar.setProgress(0);
            volume = 0F;
        }
        BackAudioPreference.getInstance().saveStringAsync("key_back_audio_custom_vol", String.valueOf(volume));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onCloseBackAudio(isChecked);
    }

    /**
     * Only the checked case does anything: it reports the stat, stores the closed flag for the
     * book and posts a RestartEvent. Unchecking never clears the flag here; only onChangeBackAudio
     * clears it.
     */
    private void onCloseBackAudio(boolean isChecked) {
        Logging.d(TAG, "onCloseBackAudio");
        if (isChecked) {
            BookListenStatApi.onChangeBackAudio("关闭背景音", "", "");
            BackAudioPreference.getInstance().setCloseStatus(book.getBookId(), true);
            EventBusManager.post(EventType.BOOK, new RestartEvent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onViewCreated.
        EventBusManager.unregister(this, EventType.BOOK);
    }

    /**
     * The subscription is sticky and runs on the main thread, so a CountEvent posted before
     * registration is still delivered when the fragment registers. The setChecked(false) that
     * follows leads to a no-op in onCloseBackAudio.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onChangeBackAudio(CountEvent countEvent) {
        Logging.d(TAG, "onChangeBackAudio event" + countEvent);
        BackAudioPreference.getInstance().setCloseStatus(book.getBookId(), false);
        backAudioSwitch.setChecked(false);
    }

    /**
     * A non-empty custom volume takes priority over the default volume. Each is parsed with 0.2
     * passed as the fallback, so an empty custom value and a default of "0.5" give 0.5.
     */
    private float getDefaultVolume() {
        String vol = BackAudioPreference.getInstance().getString("key_back_audio_custom_vol");
        String op_vol = BackAudioPreference.getInstance().getString("key_back_audio_def_vol");
        Logging.d(TAG, "customVol=" + vol + "; defaultVol=" + op_vol);
        if (!StringUtils.isEmpty(vol)) {
            return NumberUtils.parseFloat(vol, 0.2F);
        } else {
            return NumberUtils.parseFloat(op_vol, 0.2F);
        }
    }
}
