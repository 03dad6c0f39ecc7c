/*
 * Wraps a custom alert dialog in an Observable. The Observable emits an RxDialogEvent for each
 * button click, cancel and key press, then emits a dismiss event and completes when the dialog is
 * dismissed. The dialog is built and shown only when the Observable is subscribed, and each
 * subscription builds its own dialog. All emissions go through RxUtils, so no event is pushed once
 * the subscriber has disposed. RxAlertDialogObserver is the matching receiver that turns these
 * events into callbacks.
 */
package com.iflytek.lab.util.rx;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxAlertDialog {
    /**
     * Passes null for both colours, so each button is set through the plain overload and keeps the
     * dialog's default colour.
     */
    public static Observable<RxDialogEvent> showDialog(final Context context, final String title, final String message, final String left, final String right) {
        return showDialog(context, title, message, left, null, right, null);
    }

    public static Observable<RxDialogEvent> showDialog(final Context context,
                                                       final String title,
                                                       final String message,
                                                       final String left,
                                                       final Integer leftColor,
                                                       final String right,
                                                       final Integer rightColor) {
        // Nothing runs until subscription. Both subscribeOn and observeOn use the Android main
        // thread, so the dialog is created and shown on the UI thread and subscribers receive
        // events there.
        return Observable.create(new ObservableOnSubscribe<RxDialogEvent>() {
            @Override
            public void subscribe(final ObservableEmitter<RxDialogEvent> emitter) throws Exception {
                AlertDialog errorDialog = new AlertDialog(context);
                // The title is applied only when it is not blank, while the message is always
                // applied.
                if (StringUtils.isNotBlank(title)) {
                    errorDialog.setTitle(title);
                }
                errorDialog.setMessage(message);
                // The colour overload is used only when a colour is supplied. Otherwise the button
                // gets the dialog's default colour.
                if (leftColor != null) {
                    errorDialog.setLeftButton(left, leftColor, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Emits the shared EVENT_LEFT constant without completing, so the
                            // stream stays open until dismissal.
                            RxUtils.onNext(emitter, RxAlertDialogObserver.EVENT_LEFT);
                        }
                    });
                } else {
                    errorDialog.setLeftButton(left, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RxUtils.onNext(emitter, RxAlertDialogObserver.EVENT_LEFT);
                        }
                    });
                }
                if (rightColor != null) {
                    errorDialog.setRightButton(right, rightColor, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RxUtils.onNext(emitter, RxAlertDialogObserver.EVENT_RIGHT);
                        }
                    });
                } else {
                    errorDialog.setRightButton(right, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RxUtils.onNext(emitter, RxAlertDialogObserver.EVENT_RIGHT);
                        }
                    });
                }
                // A cancel emits EVENT_CANCEL without completing the stream.
                errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        RxUtils.onNext(emitter, RxAlertDialogObserver.EVENT_CANCEL);
                    }
                });
                errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        // Every key event the dialog sees is forwarded with type EVENT_TYPE_KEY
                        // and the raw KeyEvent as data.
                        RxDialogEvent rxDialogEvent = new RxDialogEvent(RxDialogEvent.EVENT_TYPE_KEY, keyEvent);
                        RxUtils.onNext(emitter, rxDialogEvent);
                        // Returning false leaves the key unconsumed, so the dialog's own key
                        // handling still runs after the event is emitted.
                        return false;
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Dismissal is the one terminal path: it emits EVENT_DISMISS and then
                        // onComplete, both under a single disposed check.
                        RxUtils.onNextAndComplete(emitter, RxAlertDialogObserver.EVENT_DISMISS);
                    }
                });
                // The dialog is shown last, so every listener is attached before the user can
                // interact with it.
                errorDialog.show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
