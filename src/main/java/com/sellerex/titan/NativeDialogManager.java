/*
 * Shows alert dialogs for the game one at a time and reports which button closed each one.
 * ShowDialog hands out an increasing id and either shows the dialog now or queues it; the static
 * current field marks the dialog in progress, and its dismissal clears it, shows the next queued
 * dialog and calls GameApp.dialogDismissed with the id and result. The dismissing flag limits
 * dismissal handling to once per dialog, and quiet dismissals set it first so the game is not
 * told. The class also opens the system share sheet for text or a link.
 */
package com.sellerex.titan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.util.Vector;

public class NativeDialogManager extends DialogFragment {

    /**
     * Waiting dialogs as DialogArgs, in request order.
     */
    public static final Vector queue = new Vector();
    /**
     * Last id handed out; the first dialog gets 1001.
     */
    public static int nextDialogId = 1000;
    /**
     * Read from the arguments in onCreateDialog; -1 until then.
     */
    public int dialogId = -1;

    public static NativeDialogManager current = null;

    /**
     * Set with the id and result by each handled dismissal, and reset to false by
     * nativeDialogDismissAll and startupDismiss.
     */
    public static boolean dismissed;
    public static int lastResult;
    public static int lastDismissedId;

    /**
     * Set before a dismissal is handled, so a second call or a quiet dismissal does nothing more.
     */
    public boolean dismissing;

    public static class DialogArgs {
        public String title = "";
        public String message = "";
        public String neutralButton = "";
        public String positiveButton = "";
        public String negativeButton = "";
        public int dialogId;
    }

    /**
     * Returns the id that dialogDismissed will later report, whether the dialog is shown now or
     * queued. Labels must not be null: the positive and negative labels are tested with isEmpty,
     * and an empty string leaves that button out.
     */
    public static int ShowDialog(final String title, final String message, final String neutralButton, final String positiveButton, final String negativeButton) {

        int nextId = nextDialogId + 1;
        nextDialogId = nextId;

        if (current == null) {
            showDialogNow(title, message, neutralButton, positiveButton, negativeButton, nextId);
        } else {
            // A dialog is already showing: queue this one until it is dismissed.
            DialogArgs dialogArgs = new DialogArgs();
            dialogArgs.title = title;
            dialogArgs.message = message;
            dialogArgs.neutralButton = neutralButton;
            dialogArgs.positiveButton = positiveButton;
            dialogArgs.negativeButton = negativeButton;
            dialogArgs.dialogId = nextId;
            queue.add(dialogArgs);
        }

        return nextId;
    }

    /**
     * Opens the chooser to share plain text; if no activity can take it the exception goes to the
     * debugger hook.
     */
    public static void ShowPostDialog(String message, String title) {

        Context context = GameApp.getInstance();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            context.startActivity(Intent.createChooser(intent, title));

        } catch (ActivityNotFoundException e) {
            GameApp.debuggerException(e);
        }
    }

    /**
     * Same share flow, but the message goes in the subject and the link in the text.
     */
    public static void ShowPostURLDialog(String message, String title, String url) {

        Context context = GameApp.getInstance();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.putExtra(Intent.EXTRA_SUBJECT, message);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            context.startActivity(Intent.createChooser(intent, title));

        } catch (ActivityNotFoundException e) {
            GameApp.debuggerException(e);
        }
    }

    public static void showDialogNow(final String title, final String message, final String neutralButton, final String positiveButton, final String negativeButton, final int dialogId) {

        final GameApp instance = GameApp.getInstance();
        // current is set before the post, so a second request made before it runs is queued.
        final NativeDialogManager dialogManager = setCurrent(new NativeDialogManager());

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int defaultStyle = 0;
                // Style 0 is the normal DialogFragment style.
                dialogManager.setStyle(defaultStyle, android.R.style.Theme_DeviceDefault_Dialog);

                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("message", message);
                bundle.putString("button", neutralButton);
                bundle.putString("button2", positiveButton);
                bundle.putString("button3", negativeButton);
                bundle.putInt("id", dialogId);
                dialogManager.setArguments(bundle);
                // Not cancelable, so the back key and outside touches cannot close it; only a
                // button does.
                dialogManager.setCancelable(false);

                FragmentManager fragmentManager = instance.getFragmentManager();
                String tag = "NativeDialog";
                try {
                    dialogManager.show(fragmentManager, tag);
                } catch (Exception e) {
                    // A dialog that could not be shown no longer holds back the queue.
                    if (current == dialogManager) {
                        current = null;
                    }
                    GameApp.debuggerException(e);
                }
            }
        });
    }

    /**
     * Drops every queued dialog and closes the current one without telling the game, since
     * dismissQuietly sets the dismissing flag before onDismiss runs. current is cleared first, so
     * isDialogVisible turns false at once.
     */
    public static void nativeDialogDismissAll() {

        queue.clear();

        NativeDialogManager dialog = current;
        current = null;
        if (dialog != null) {
            dialog.dismissQuietly();
        }

        dismissed = false;

        GameApp.getInstance().getView();
    }

    /**
     * A button click arrives here from onClick and again from onDismiss as the alert closes; the
     * early return keeps the click's result. The next queued dialog is shown before the game is
     * notified, and only when none is queued is a Wi-Fi reconnect tried, with failures ignored.
     */
    public final void handleDismiss(int id, int result)
    {
        if (dismissing) {
            return;
        }

        dismissing = true;

        current = null;

        Context context = GameApp.getInstance();

        if (!showNextQueued()) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                try {
                    wifiManager.reconnect();
                }
                catch (Exception e) {
                }
            }
        }

        dismissed = true;
        lastDismissedId = id;
        lastResult = result;

        GameApp.dialogDismissed(id, result);
    }

    /**
     * Marks this dialog as dismissing so its onDismiss does not notify the game, then closes it;
     * failures go to the debugger hook.
     */
    public final void dismissQuietly() {
        dismissing = true;
        try {
            this.dismiss();
        } catch (Exception e) {
            GameApp.debuggerException(e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final GameApp context = GameApp.getInstance();
        if (context == null) {
            return null;
        }

        // Positive (BUTTON1) gives 1 and negative (BUTTON2) gives 2; the neutral button gives 0,
        // the same result as a dismissal without a button.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                int result = 0;
                switch (which) {
                    case AlertDialog.BUTTON1:
                        result = 1;
                        break;
                    case AlertDialog.BUTTON2:
                        result = 2;
                        break;
                }

                NativeDialogManager.this.handleDismiss(dialogId, result);
            }
        };
        String title = getArguments().getString("title");
        String neutralButton = getArguments().getString("button");
        String positiveButton = getArguments().getString("button2");
        String negativeButton = getArguments().getString("button3");
        String message = getArguments().getString("message");
        // The id comes from the arguments, so a re-created fragment reports the same id.
        dialogId = getArguments().getInt("id");

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(neutralButton, onClickListener);

        // Positive and negative buttons are added only for non-empty labels; the neutral button is
        // always added.
        if (!positiveButton.isEmpty()) {
            builder.setPositiveButton(positiveButton, onClickListener);
        }

        if (!negativeButton.isEmpty()) {
            builder.setNegativeButton(negativeButton, onClickListener);
        }

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Reapplies system UI visibility, then reports result 0 unless a button click already
        // reported.
        GameApp.getInstance().setSystemUiVisibility();

        handleDismiss(dialogId, 0);
    }

    public static NativeDialogManager setCurrent(NativeDialogManager dialogManager) {
        current = dialogManager;
        return dialogManager;
    }

    /**
     * Closes without notifying the game, then clears the dismissed flag. The next queued dialog is
     * shown, as after any other dismissal.
     */
    public void startupDismiss() {
        dismissQuietly();
        dismissed = false;
        current = null;
        showNextQueued();
    }

    /**
     * Shows the first queued dialog, if any, and says whether there was one.
     */
    public static boolean showNextQueued() {
        // Takes the head of the queue and shows it under the id it was given when requested.
        if (queue.isEmpty()) {
            return false;
        }
        DialogArgs args = (DialogArgs)queue.remove(0);
        showDialogNow(args.title, args.message, args.neutralButton, args.positiveButton, args.negativeButton, args.dialogId);
        return true;
    }

    /**
     * True from the moment showDialogNow is called, before the dialog is on screen, until its
     * dismissal, a failed show or a dismiss-all.
     */
    public static boolean isDialogVisible() {
        return current != null;
    }
}
