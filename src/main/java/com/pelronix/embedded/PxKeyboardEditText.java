/*
 * EditText that asks the input method to show the soft keyboard when its window gains focus and to
 * hide it when focus is lost.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PxKeyboardEditText extends EditText
{

    public PxKeyboardEditText(Context context)
    {
        super(context);
    }

    public PxKeyboardEditText(Context context, AttributeSet attrs)
    {

        super(context, attrs);
    }

    public PxKeyboardEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {

        super.onWindowFocusChanged(hasWindowFocus);
        // Flags of 0 make the show a plain request and let the hide close the keyboard however it
        // was opened.
        if (hasWindowFocus)
        {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
        }
        else
        {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getWindowToken(), 0);
        }

    }

}
