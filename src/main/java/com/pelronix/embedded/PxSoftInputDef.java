/*
 * Shows a full-width text editor docked at the bottom of the screen and hands the final text to
 * PxInputSystem. showInput starts PxFloatEditorActivity, passing the starting text and an input
 * kind as intent extras. The editor closes on the Done key, or when hideInput sends the finish
 * broadcast that the activity's receiver listens for. However the activity is destroyed, onDestroy
 * reports the edit box contents through PxInputSystem.OnKeyboardInput.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rallaria.gamelet.api.R;

import java.lang.ref.WeakReference;

public class PxSoftInputDef{
    /**
     * Weak, so this helper does not keep the activity alive. Once the activity is collected,
     * showInput and hideInput do nothing.
     */
    private WeakReference<Activity> mActivity;

    public PxSoftInputDef(Activity act){
        mActivity = new WeakReference<Activity>(act);
    }

    public void hideInput(){
        Activity act = mActivity.get();
        if(act != null){
            // Reaches only an editor whose receiver is registered. With no editor open, the
            // broadcast has no effect.
            act.sendBroadcast(new Intent(PxFloatEditorActivity.RECEIVER_ACTION_FINISH_PxFloatEditorActivity));
        }
    }

    public void showInput(String text){
        showInput(1, text);
    }

    /**
     * Null text becomes an empty string, so the editor starts blank. type is passed on as the
     * PX_INPUT_TYPE extra; showInput(text) uses 1.
     */
    public void showInput(int type, String text){
        Activity act = mActivity.get();
        if(act != null){
            Intent intent = new Intent();
            intent.setClass(act, PxFloatEditorActivity.class);
            text = text == null ? "":text;
            intent.putExtra("PX_SOURCE_TEXT", text);
            intent.putExtra("PX_INPUT_TYPE", type);
            act.startActivity(intent);
        }
    }

    public static class PxFloatEditorActivity extends Activity {
        public static final String RECEIVER_ACTION_FINISH_PxFloatEditorActivity = "receiver_action_finish_";
        public PxKeyboardEditText mET;
        public FinishActivityReceiver mFinishReceiver;

        private void modifyEditTextAttribute(EditText editText, Intent intent){
            if(intent != null) {
                String text = intent.getStringExtra("PX_SOURCE_TEXT");
                int inputType = intent.getIntExtra("PX_INPUT_TYPE", 1);
                // Map the caller's input kinds (3: password, 4: numeric password) to Android input types
                switch (inputType) {
                    case 3:
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        break;
                    case 4:
                        inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                        break;
                    // Any other value, including the default 1, is handed to setInputType
                    // unchanged as Android input-type bits.
                    default:
                        break;
                }

                editText.setText(text);
                // Places the caret after the loaded text. This line reads mET rather than
                // editText, so mET must already be assigned, which onCreate does first.
                editText.setSelection(mET.getText().length());
                editText.setInputType(inputType);
            }
            editText.requestFocus();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.px_soft_input_delegate);

            mET = (PxKeyboardEditText) findViewById(R.id.px_edit_text_delegate);
            modifyEditTextAttribute(mET, getIntent());
            mET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Every editor action is consumed by returning true, but only Done closes the
                    // editor.
                    if (actionId == EditorInfo.IME_ACTION_DONE){
                        finish();
                    }
                    return true;
                }
            });
            // Full width, content height and pinned to the bottom, so the activity appears as a
            // strip along the bottom edge.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);

            mFinishReceiver = new FinishActivityReceiver();
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(RECEIVER_ACTION_FINISH_PxFloatEditorActivity);
            registerReceiver(mFinishReceiver, iFilter);
        }

        @Override
        public void onDestroy() {
            if(mFinishReceiver != null) {
                unregisterReceiver(mFinishReceiver);
            }
            // Runs after the receiver is unregistered. The current text is sent once per destroy,
            // whatever closed the editor.
            PxInputSystem.OnKeyboardInput(mET.getText().toString(), true, true, true);
            super.onDestroy();
        }

        /**
         * Inner rather than static, so it can call finish() on the enclosing editor activity.
         */
        public class FinishActivityReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(RECEIVER_ACTION_FINISH_PxFloatEditorActivity.equals(action)){
                    finish();
                }
            }
        }
    }
}
