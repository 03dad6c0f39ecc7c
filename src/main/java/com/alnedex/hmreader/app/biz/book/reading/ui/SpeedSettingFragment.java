/*
 * Shows a dialog with a tick-marked seek bar for choosing the playback speed and applies the
 * chosen rate to the shared player. newInstance builds a SpeedRange from the anchor, or a default
 * one, and stores the anchor in the arguments. onViewCreated then sizes the bar, marks its ticks
 * and places it at the speed saved in PlayConfig. A change is applied when a drag ends, or on each
 * user-driven step when TalkBack was detected as on. Each apply converts the step back to a rate,
 * reports it and passes it to the player.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.TalkBackUtil;
import com.iflytek.lab.widget.TickMarkSeekBar;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common2.Constants;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.player.PlayConfig;
import com.alnedex.hmreader.app.player.SpeedRange;

import java.text.DecimalFormat;
import java.util.List;

public class SpeedSettingFragment extends BaseDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "SpeedFragment2";
    /**
     * Always given its max, progress and ticks by the same speedManager, so each step index maps
     * back to one rate.
     */
    private TickMarkSeekBar seekBar;
    /**
     * Last rate read from PlayConfig or chosen on the bar; it is overwritten on each apply.
     */
    private float speed;
    /**
     * Set from a background task in onCreateView, so it reads false until that task has run.
     */
    private boolean talkBackOn = false;
    private SpeedRange speedManager;

    /**
     * A null anchor gives a default SpeedRange and an arguments bundle with no anchor. A fragment
     * built that way and later rebuilt from its arguments alone ends with no speedManager, and
     * setErrorViewListener then leaves the bar unconfigured.
     */
    public static SpeedSettingFragment newInstance(VirtualResult anchor) {
        SpeedSettingFragment fragment = new SpeedSettingFragment();
        Bundle bundle = new Bundle();
        if (anchor != null) {
            bundle.putSerializable("key.anchor", anchor);
            fragment.setArguments(new Bundle());
            fragment.speedManager = SpeedRange.of(anchor);
        } else {
            fragment.speedManager = SpeedRange.createDefault();
        }
        // This bundle replaces any arguments set above, and it is the one that carries key.anchor
        // for setErrorViewListener to read back.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_speed2, container, false);
        seekBar = (TickMarkSeekBar) contentView.findViewById(R.id.seek_bar);
        seekBar.setOnSeekChangeListener(this);
        seekBar.setContentDescription("语速调节");

        TextView confirmText = (TextView) contentView.findViewById(R.id.text_confirm);
        confirmText.setOnClickListener(this);

        // The TalkBack check runs off the main thread, and onProgressChanged only reads its result
        // later.
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                talkBackOn = TalkBackUtil.isTalkBackOn(getContext());
            }
        });
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setErrorViewListener();
    }

    /**
     * Rebuilds speedManager from the key.anchor argument when the field is null, for example after
     * the system recreated the fragment through its no-arg constructor, which does not run
     * newInstance.
     */
    private void setErrorViewListener() {
        if (speedManager == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                VirtualResult anchor = (VirtualResult) bundle.getSerializable("key.anchor");
                if (anchor != null) {
                    speedManager = SpeedRange.of(anchor);
                }
            }
        }
        if (speedManager != null) {
            // The max is set before the progress so that the saved speed's step is not clamped to
            // the bar's earlier maximum.
            seekBar.setMax(speedManager.getStepCount(Constants.aspectRatio));
            speed = PlayConfig.getSpeedScale();
            int progress = speedManager.getStepIndex(Constants.aspectRatio, speed);
            seekBar.setProgress(progress);
            List<TickMarkSeekBar.TickMark> tickMarks = speedManager.getTickMarks(Constants.aspectRatio);
            seekBar.setTickMarks(tickMarks);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_confirm:
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Applies each step right away only for user changes while TalkBack is on, since a
     * screen-reader user moves the bar step by step without a touch drag; all other changes wait
     * for onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (talkBackOn && fromUser) {
            Log.e(TAG, "无障碍模式用户修改:" + fromUser);
            PlayerService player = HMApp.getPlayer();
            if (player != null && player.getAnchor() != null && speedManager != null) {
                speed = speedManager.progressToRate(Constants.aspectRatio, seekBar.getProgress());
                Logging.d(TAG, "actualSpeed=" + speedManager.toProgress(speed) + ", user-scale=" + speed);
                // The rate is reported with one decimal place, so 2.0f is sent as "2.0" and 0.5f
                // as "0.5".
                BookListenStatApi.onAdjustVoiceSpeed(new DecimalFormat("##0.0").format(speed));
                player.setSpeedRate(speed);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The usual apply path: the rate is read from the bar's final step and applied only when a
     * player with a loaded anchor exists.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PlayerService player = HMApp.getPlayer();
        if (player != null && player.getAnchor() != null && speedManager != null) {
            speed = speedManager.progressToRate(Constants.aspectRatio, seekBar.getProgress());
            Logging.d(TAG, "actualSpeed=" + speedManager.toProgress(speed) + ", user-scale=" + speed);
            BookListenStatApi.onAdjustVoiceSpeed(new DecimalFormat("##0.0").format(speed));
            player.setSpeedRate(speed);
        }
    }
}
