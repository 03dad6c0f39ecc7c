/*
 * Loads the keep-voice module through ModuleRegistry and starts a training with a listener that
 * only captures the created task. The test then feeds the training screen two finished engine
 * tasks. It checks the batch id and sub tasks of the created task, the recent task id and the
 * new-voice flag, and that clearNewVoiceTag resets the flag.
 */
package com.alnedex.hmreader.app.biz.keepvoice;

import com.iflytek.voiceplatform.entities.TrainTask;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainSubTask;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;
import com.alnedex.hmreader.app.biz.keepvoice.impl.KeepVoiceModuleImpl;
import com.alnedex.hmreader.app.biz.keepvoice.ui.TrainVoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * My voice: the module is loaded by name; a finished training hands the caller one task with a
 * sub task per trained engine, keeps it as the recent task and marks a new voice until viewed.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepVoiceJobsTest {

    @Test
    public void finishedTrainingCreatesTheTaskAndMarksANewVoice() {
        IKeepVoiceModule module = ModuleRegistry.getKeepVoiceModule();
        assertTrue(module instanceof KeepVoiceModuleImpl);
        // The flag must be off before any training, so the later true can only come from the
        // finished training.
        assertFalse(module.hasNewVoice());

        TrainVoiceActivity activity = Robolectric.buildActivity(TrainVoiceActivity.class).create().get();
        // A one-slot array lets the anonymous listener store the task, because captured locals
        // must be effectively final.
        final VoiceTrainTask[] created = new VoiceTrainTask[1];
        module.startTrain(activity, new VoiceTrainListener() {
            @Override
            public void onTaskCreated(VoiceTrainTask voiceTrainTask) {
                created[0] = voiceTrainTask;
            }

            @Override
            public void onError(String errCode, String errMsg) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
            }
        }, new HashMap<String, String>());

        TrainTask tts = new TrainTask();
        tts.setId("5b72b8c1");
        tts.setType(VoiceTrainSubTask.TASK_TYPE_TTS);
        TrainTask changeVoice = new TrainTask();
        changeVoice.setId("5b72bac9");
        changeVoice.setType(VoiceTrainSubTask.TASK_TYPE_CHANGE_VOICE);
        // Finishing with a TTS task followed by a voice-change task; the batch id checked below is
        // the TTS task's id, and the sub tasks keep this list order, so index 1 is the
        // voice-change one.
        activity.onTrainFinish(Arrays.asList(tts, changeVoice));

        assertEquals("5b72b8c1", created[0].mBatchId);
        assertEquals(2, created[0].mSubTasks.size());
        assertEquals(VoiceTrainSubTask.TASK_TYPE_CHANGE_VOICE, created[0].mSubTasks.get(1).mType);
        assertEquals("5b72b8c1", TrainVoiceActivity.getRecentTaskId());
        // Stays set until clearNewVoiceTag runs, standing for a voice the user has not viewed yet.
        assertTrue(module.hasNewVoice());
        module.clearNewVoiceTag();
        assertFalse(module.hasNewVoice());
    }
}
