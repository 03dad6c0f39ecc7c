/*
 * Shows a confirmation dialog whose Continue button stays grey and disabled until the user ticks a
 * check box. Tapping the protocol text opens the protocol screen. The Exit and Continue buttons
 * report to an optional listener and then dismiss. The constructor builds the content view and
 * button handlers, and onCreate, which runs once the buttons exist, sets their starting colors and
 * the disabled state.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;

public class ProtocolConfirmDialog extends AlertDialog {

    private ProtocolDialogListener listener;

    protected ProtocolConfirmDialog(@NonNull Context context) {
        this(context, 0);
    }

    public ProtocolConfirmDialog(@NonNull final Context context, int themeResId) {
        // Delegates to the three-argument constructor as non-cancelable with no cancel listener.
        this(context, false, null);
    }

    public ProtocolConfirmDialog(@NonNull final Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        // Inflated with no parent because setView gives the dialog ownership of the view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_code_transfer_protocol, null);
        setView(rootView);

        CheckBox checkBox = rootView.findViewById(R.id.checkBox);
        // Starts unticked to match the disabled Continue state that onCreate sets.
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    // continueButton is assigned in onCreate. The box can only be ticked after the
                    // dialog is shown, so by then the field holds the positive button: ticked
                    // gives red and enabled, unticked gives grey and disabled.
                    continueButton.setTextColor(Color.RED);
                } else {
                    continueButton.setTextColor(Color.GRAY);
                }
                continueButton.setEnabled(checked);
            }
        });

        TextView protocolView = (TextView) rootView.findViewById(R.id.protocol);
        protocolView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A context that is not an Activity opens nothing. An HMBaseActivity passes its
                // log bundle, and any other activity passes null.
                if (context instanceof Activity) {
                    if (context instanceof HMBaseActivity) {
                        HMBaseActivity activity = (HMBaseActivity) context;
                        RightDeclareActivity.showCodeTransferProtocol(activity, activity.getLogBundle());
                    } else {
                        RightDeclareActivity.showCodeTransferProtocol((Activity) context, null);
                    }
                }
            }
        });

        String exit = context.getString(R.string.exit);
        String continueRead = context.getString(R.string.continue_to_read);

        // Each button notifies the listener only when one is set, then dismisses explicitly.
        this.setButton(BUTTON_NEGATIVE, exit, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onExit();
                }
                dismiss();
            }
        });
        this.setButton(BUTTON_POSITIVE, continueRead, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onContinue();
                }
                dismiss();
            }
        });
    }

    private Button continueButton;
    private Button exitButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AlertDialog creates its buttons during its own onCreate, so getButton is called after
        // super.onCreate and not in the constructor. Null results are skipped.
        continueButton = this.getButton(DialogInterface.BUTTON_POSITIVE);
        if (continueButton != null) {
            continueButton.setTextColor(Color.GRAY);
            continueButton.setEnabled(false);
        }
        exitButton = this.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (exitButton != null) {
            exitButton.setTextColor(Color.BLACK);
        }
    }

    public void setListener(ProtocolDialogListener listener) {
        this.listener = listener;
    }

    public interface ProtocolDialogListener {

        void onExit();

        void onContinue();

    }

}
