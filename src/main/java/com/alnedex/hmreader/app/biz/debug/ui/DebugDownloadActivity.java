/*
 * A debug screen with two buttons, each of which builds a download, unzip and MD5-check task chain
 * and starts it. The chain is built inside out: a download task is wrapped by an UnzipTask, which
 * is wrapped by an Md5VerifyTask. The listener is attached to that outermost task, and start is
 * called only on it. The first button fetches a file from a configured URL and logs each callback.
 * The second button builds a VirtualAnchor in code and runs its offline result through the same
 * chain, with empty callbacks.
 */
package com.alnedex.hmreader.app.biz.debug.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.anchor.download2.CommonJetDownloadTask;
import com.alnedex.hmreader.app.biz.book.anchor.download2.CommonJetSource;
import com.alnedex.hmreader.app.biz.book.anchor.download2.VirtualResultDownloadTask;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.download2.DownloadListener2;
import com.alnedex.hmreader.common.download2.DownloadTask2;
import com.alnedex.hmreader.common.download2.Md5VerifyTask;
import com.alnedex.hmreader.common.download2.UnzipTask;

import java.util.ArrayList;

public class DebugDownloadActivity extends HMBaseActivity {

    /**
     * The intent carries no extras, so the screen needs nothing from its caller.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DebugDownloadActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_download);

        findViewById(R.id.btn_download_common).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the app config each time the button is clicked, not once
                // when the screen is created.
                CommonJetSource source = new CommonJetSource(AppConfigHelper.getConfigInfo().mConfigExtra.zipJetUrl);
                CommonJetDownloadTask downloadTask = new CommonJetDownloadTask(source);
                // The unzip step is given the fixed file name common.jet, while the second button
                // derives its name from the voice.
                UnzipTask unzipTask = new UnzipTask(downloadTask, "common.jet");
                // The variable is typed as the base DownloadTask2, so only its listener and start
                // methods are used below.
                DownloadTask2 md5Task = new Md5VerifyTask(unzipTask);
                // The listener's type parameter matches the source type, so every callback
                // receives the same CommonJetSource that the download task was built with.
                md5Task.addListener(new DownloadListener2<CommonJetSource>() {
                    @Override
                    public void onComplete(CommonJetSource source) {
                        Logging.d("common.jet", "common.jet下载完成");
                    }

                    @Override
                    public void onFailure(CommonJetSource source, String errorCode, String errorMsg) {
                        Logging.d("common.jet", "common.jet下载失败：" + errorCode + ", " + errorMsg);
                    }

                    @Override
                    public void onProgress(CommonJetSource source, int type, float progress) {
                        // 1: downloading, 2: MD5 check, 3: unzipping
                        if (type == 1) {
                            // The progress value is logged with a percent sign appended, so it is
                            // read as a percentage.
                            Logging.e("common.jet", "common.jet下载进度：" + progress + "%");
                        } else if (type == 2) {
                            Logging.e("common.jet", "正在进行MD5校验");
                        } else if (type == 3) {
                            Logging.e("common.jet", "正在解压");
                        }
                    }
                });

                // Only the outer task is started; the inner unzip and download tasks are reached
                // only through the wrappers built above.
                md5Task.start();
            }
        });

        findViewById(R.id.btn_download_jet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anchor is filled in field by field, so no config or network lookup is needed
                // to reach the offline download.
                VirtualAnchor virtualAnchor = new VirtualAnchor();
                virtualAnchor.iconUrl = "anchor/2017/0913/anchor668.png?20170913151944";
                virtualAnchor.id = "668";
                virtualAnchor.isDefault = true;
                virtualAnchor.name = "瓦力";
                virtualAnchor.sex = 1;
                virtualAnchor.type = 0;
                // The identifier list must exist before the info object is added below.
                virtualAnchor.identifers = new ArrayList<>();
                VirtualAnchorIdentifierInfo info = new VirtualAnchorIdentifierInfo();
                info.audioMode = 2;
                info.basicsSpeed = 50;
                info.effect = 1;
                // The trailing l makes this a long literal.
                info.identiferId = 762l;
                info.isDefault = true;
                info.offlineUrl = "anchor/virtuals/jet/5847bba5/762/xiaofeng.jet";
                info.packetSize = "6.0M";
                info.status = 1;
                info.voiceId = "1211";
                info.voiceName = "xiaofeng";
                info.zipOffUrl = "anchor/virtuals/jet/5a5874cf/762/xiaofeng.7z?t=1539077977318&m=5f7c787efb10dcc3195531bf031749db&c=7z";
                info.zipPacketSize = "2.9M";
                virtualAnchor.identifers.add(info);

                // The helper turns the anchor into the result that the download task consumes. The
                // next lines read identifierInfo from that result without a null check.
                VirtualResult virtualResult = VirtualAnchorHelper.getOfflineResult(virtualAnchor);
                VirtualResultDownloadTask downloadTask = new VirtualResultDownloadTask(virtualResult);
                // The unzip name is the voice name plus .jet; for example, voiceName xiaofeng
                // gives xiaofeng.jet.
                UnzipTask unzipTask = new UnzipTask(downloadTask, virtualResult.identifierInfo.voiceName + ".jet");
                DownloadTask2 md5Task = new Md5VerifyTask(unzipTask);
                // All three callbacks are empty, so this run's progress and outcome are not
                // reported anywhere on screen or in the log.
                md5Task.addListener(new DownloadListener2<VirtualResult>() {
                    @Override
                    public void onComplete(VirtualResult virtualResult) {

                    }

                    @Override
                    public void onFailure(VirtualResult virtualResult, String errorCode, String errorMsg) {

                    }

                    @Override
                    public void onProgress(VirtualResult virtualResult, int type, float p) {

                    }
                });

                md5Task.start();
            }
        });

    }
}
