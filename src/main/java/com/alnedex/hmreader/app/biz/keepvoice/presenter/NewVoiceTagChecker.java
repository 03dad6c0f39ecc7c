/*
 * Acts as the user-info reminder source for new voices, held as one lazily created instance.
 * hasReminder and isNewVoice both ask the voice module's hasNewVoice through ModuleRegistry on
 * every call, so the answer is never cached here.
 */
package com.alnedex.hmreader.app.biz.keepvoice.presenter;

import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.ReminderSource;

public class NewVoiceTagChecker implements ReminderSource {

    private static NewVoiceTagChecker instance;

    private boolean shown;

    public static NewVoiceTagChecker getInstance() {
        if (instance == null) {
            synchronized (NewVoiceTagChecker.class) {
                if (instance == null) {
                    instance = new NewVoiceTagChecker();
                }
            }
        }
        return instance;
    }

    private NewVoiceTagChecker() {

    }

    @Override
    public boolean hasReminder() {
        return ModuleRegistry.getKeepVoiceModule().hasNewVoice();
    }

    /**
     * Gives the same answer as hasReminder, under a name meant for callers outside the
     * ReminderSource role.
     */
    public boolean isNewVoice() {
        return hasReminder();
    }

    public void markShown() {
        shown = true;
    }

}
