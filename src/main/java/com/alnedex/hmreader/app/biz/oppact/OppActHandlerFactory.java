/*
 * Maps an activity's numeric type to the action that runs when the activity is opened. Each call
 * builds a new handler instance, so no state is shared between calls. A null activity, or any type
 * without a case (for example 8 or 10), gets a NoopAction. OppActFloatView calls onShow on the
 * returned handler when its image is tapped.
 */
package com.alnedex.hmreader.app.biz.oppact;

import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.impl2.AnchorOppAction;
import com.alnedex.hmreader.app.biz.oppact.impl2.BaseOppAction;
import com.alnedex.hmreader.app.biz.oppact.impl2.BookRecommendAction;
import com.alnedex.hmreader.app.biz.oppact.impl2.LinkAction;
import com.alnedex.hmreader.app.biz.oppact.impl2.LinkOppAction;
import com.alnedex.hmreader.app.biz.oppact.impl2.NoopAction;
import com.alnedex.hmreader.app.biz.oppact.impl2.ParticipateAction;
import com.alnedex.hmreader.app.biz.oppact.impl2.ReceiveAction;
import com.alnedex.hmreader.app.biz.oppact.impl2.SignInModule;
import com.alnedex.hmreader.app.biz.oppact.impl2.WebLinkAction;
import com.alnedex.hmreader.app.biz.oppact.impl2.WebLinkModule;

public class OppActHandlerFactory {

    public static OppActShowListener getHandler(OppAct oppAct) {
        // The NoopAction default is what is returned for null input and for any unmatched type.
        BaseOppAction handler = new NoopAction();

        if (oppAct == null) {
            return handler;
        }
        // Types 1 to 7, 9 and 14 each get their own action class; 8 and 10 to 13 fall through to
        // the default.
        switch (oppAct.type) {
            case 1:
                handler = new SignInModule();
                break;

            case 2:
                handler = new BookRecommendAction();
                break;

            case 3:
                handler = new WebLinkModule();
                break;
            case 4:
                handler = new LinkAction();
                break;
            case 5:
                handler = new WebLinkAction();
                break;
            case 6:
                handler = new ParticipateAction();
                break;
            case 7:
                handler = new LinkOppAction();
                break;

            case 9:
                handler = new ReceiveAction();
                break;
            case 14:
                handler = new AnchorOppAction();
                break;
        }

        return handler;
    }
}
