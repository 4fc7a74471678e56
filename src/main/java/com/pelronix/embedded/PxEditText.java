/*
 * Provides an invisible, focusable text field that captures soft-keyboard input for the embedded
 * runtime. Typed text goes to PxInputSystem.OnKeyboardInput, and the field is emptied after each
 * change. Delete and enter key releases reach PxInputSystem.OnKeyEvent through a wrapping input
 * connection. Line breaks are filtered out of typed text, and touch events are left unhandled.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.HashMap;

public class PxEditText extends EditText {

    public class PxInputConnection extends InputConnectionWrapper {
        /**
         * Maps Android key codes to the codes sent to PxInputSystem; only delete and enter are
         * mapped.
         */
        private HashMap<Integer, Integer> mKeyMap;

        public PxInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
            mKeyMap = new HashMap<>();
            mKeyMap.put(KeyEvent.KEYCODE_DEL, 8);
            mKeyMap.put(KeyEvent.KEYCODE_ENTER, 13);
        }

        /**
         * Returns -1 for any key without a mapping, which sendKeyEvent takes as "do not forward".
         */
        private int TranslateKeyCode(int keyCode) {
            if (mKeyMap.containsKey(keyCode)) {
                return mKeyMap.get(keyCode);
            }
            return -1;
        }

        /**
         * Only key-up events are forwarded, so each press is reported once; every event still goes
         * on to the wrapped connection.
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_UP) {
                int nCode = event.getKeyCode();
                int nNewCode = TranslateKeyCode(nCode);
                if (nNewCode != -1) {
                    PxInputSystem.OnKeyEvent(nNewCode);
                }
            }

            return super.sendKeyEvent(event);
        }
    }

    private InputFilter mFilter;
    private TextWatcher mTextWatcher = null;

    public PxEditText(Context context) {
        super(context);
        setFocusable(true);
        // Fully transparent, so the view can hold focus and receive input without being seen.
        setAlpha(0.0f);
        setClickable(false);
        setWidth(100);
        setHeight(100);
        setGravity(Gravity.BOTTOM);

        // Returning a new string replaces the inserted text, so a newline that is typed or pasted
        // never enters the field.
        mFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String sourceText = source.toString();
                // Strip line breaks from the typed text
                String result = sourceText.replace("\n","");
                return result;
            }
        };
        setFilters(new InputFilter[] {mFilter});

        mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The setText("") below fires this callback again with an empty sequence, and this
                // check keeps that from being forwarded.
                if (s.length() == 0) {
                    return;
                }
                PxInputSystem.OnKeyboardInput(s.toString(),false,false,false);
                setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        addTextChangedListener(mTextWatcher);
    }

    /**
     * Returning true lets the input method manager accept calls made for this view from another
     * view.
     */
    @Override
    public boolean checkInputConnectionProxy(View view) {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the default connection so key events pass through PxInputConnection first.
        PxInputConnection input = new PxInputConnection(super.onCreateInputConnection(outAttrs), true);
        return input;
    }

    /**
     * Reports every touch as unhandled, so touches neither focus the field nor move its cursor and
     * are left to the parent.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * After this call text changes are no longer forwarded, and calling it again has no further
     * effect.
     */
    public void Dispose() {
        if (mTextWatcher != null) {
            removeTextChangedListener(mTextWatcher);
        }

        mTextWatcher = null;
    }
}
