/*
 * An EditText that reports user edits to VirtualKeyboardHandler while its dialog is open.
 * applyText sets applyingText around setText and setSelection, so the text and selection callbacks
 * they fire are not sent back. Both callbacks also stay silent when VirtualKeyboardHandler.dialog
 * is null. onKeyPreIme takes Esc and Back before the input method sees them.
 */
package ui;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sellerex.titan.VirtualKeyboardHandler;

/**
 * The keyboard dialog's text field. Text and selection changes and the Esc key go to the engine,
 * Back closes the dialog as the user's dismiss, and applyText sets text from the engine without
 * echoing it back.
 */
public class KeyboardEditText extends EditText {
    public boolean applyingText;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public void applyText(String text) {
        applyingText = true;
        setText(text);
        // Puts the cursor at the end: text "abc" gives a selection of 3 to 3.
        setSelection(getText().length());
        applyingText = false;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // super runs first, so the field's own handling is done before the engine is told.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!applyingText && VirtualKeyboardHandler.dialog != null) {
            VirtualKeyboardHandler.inputTextChanged(text.toString());
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (!applyingText && VirtualKeyboardHandler.dialog != null) {
            VirtualKeyboardHandler.inputSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acted on at key release only; returning true consumes the key, so the input method does
        // not handle it as well.
        if (keyCode == KeyEvent.KEYCODE_ESCAPE && event.getAction() == KeyEvent.ACTION_UP) {
            VirtualKeyboardHandler.inputEscPressed();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            VirtualKeyboardHandler.closeDialog(true, false);
            return true;
        }
        // All other keys go on to the input method as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
