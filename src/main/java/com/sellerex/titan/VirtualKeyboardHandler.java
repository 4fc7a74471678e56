/*
 * Bridges the native game code and an Android on-screen keyboard dialog. showKeyboard stores the
 * mode and starting text, then posts to the UI thread the creation or reuse of a KeyboardDialog;
 * hideKeyboard and closeDialog post its teardown. The static dialog, keyboardShowing, multiLine
 * and initialText fields are shared between the calling thread and these posted runnables.
 * setMaxTextLength builds the input filters and IME options that the dialog applies. setText
 * decodes UTF-8 bytes before passing the text to the dialog.
 */
package com.sellerex.titan;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.inputmethod.EditorInfo;

import java.io.UnsupportedEncodingException;

public class VirtualKeyboardHandler {
    // Rejects any input that contains non-ASCII characters
    public static final InputFilter asciiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (source.charAt(i) >= 128) {
                    return "";
                }
            }
            // Null tells the framework to accept the source unchanged.
            return null;
        }
    };
    public static KeyboardDialog dialog;
    public static String initialText;
    /**
     * Set on the UI thread once a show has run, and cleared by closeDialog on both the calling
     * thread and the UI thread.
     */
    public static boolean keyboardShowing;
    public static boolean multiLine;
    /**
     * -1 means no length limit; setMaxTextLength adds a LengthLimitFilter only for lengths of zero
     * or more.
     */
    public static int maxTextLength = -1;
    /**
     * Mode 0 turns on the ASCII filter and the forced-ASCII IME flag in setMaxTextLength; any
     * other value leaves both off.
     */
    public static int filterMode = 1;

    /**
     * These are declared native, so their bodies come from a registered native library; the input*
     * and keyboardSizeChanged methods carry keyboard events to it.
     */
    public static native String getFontPath(String fontName);

    public static native void inputEscPressed();

    public static native void inputKeyboardDismissed();

    public static native void inputOkPressed();

    public static native void inputSelectionChanged(int selectionStart, int selectionEnd);

    public static native void inputTextChanged(String text);

    public static native void keyboardSizeChanged(float keyboardHeight, float reserved);

    public static float getKeyboardSize(int index) {
        return KeyboardDialog.getKeyboardSize(index);
    }

    public static void setMaxTextLength(int length, int mode) {
        // The array is sized to exactly the filters used: one for a length of zero or more, and
        // one for mode 0. Length -1 with mode 1 therefore gives an empty array.
        int filterCount = (mode == 0 ? 1 : 0) + (length >= 0 ? 1 : 0);
        int filterIndex = 0;
        maxTextLength = length;
        filterMode = mode;
        InputFilter[] filters = new InputFilter[filterCount];
        if (length >= 0) {
            filters[0] = new LengthLimitFilter(length);
            // The ASCII filter then goes at index 1, after the length filter, or at index 0 when
            // there is no length limit.
            filterIndex = 1;
        }
        // The no-extract and no-fullscreen flags keep the IME from covering the game with its own
        // edit box, and the action key is Done.
        int options = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;
        if (mode == 0) {
            filters[filterIndex] = asciiFilter;
            options |= EditorInfo.IME_FLAG_FORCE_ASCII;
        }
        KeyboardDialog.setFilters(filters);
        KeyboardDialog.setImeOptions(options);
    }

    public static void setText(byte[] textBytes) {
        String text = null;
        try {
            // On the checked exception the error is reported and the dialog text is left
            // unchanged.
            text = new String(textBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GameApp.debuggerException(e);
            return;
        }
        KeyboardDialog.setTextOnUi(text);
    }

    public static void showKeyboard() {
        showKeyboard(multiLine, initialText);
    }

    public static void updateUIFlags() {
        KeyboardDialog currentDialog = dialog;
        if (currentDialog != null) {
            // The field is read into a local once, so the null check and the call see the same
            // dialog even if the field is replaced in between.
            currentDialog.updateUIFlags();
        }
    }

    public static void showKeyboard(boolean isMultiLine, final String initialTxt) {
        final GameApp gameApp = GameApp.getInstance();
        multiLine = isMultiLine;
        initialText = initialTxt;
        gameApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is made when none is held or the held one is not showing; a showing
                // dialog is reused, so a repeated show only updates its mode and text.
                if (VirtualKeyboardHandler.getDialog() == null || !VirtualKeyboardHandler.getDialog().isShowing()) {
                    VirtualKeyboardHandler.setDialog(new KeyboardDialog(gameApp));
                }
                VirtualKeyboardHandler.getDialog().showKeyboard(isMultiLine, initialTxt);
                VirtualKeyboardHandler.keyboardShowing = true;
            }
        });
    }

    public static void hideKeyboard() {
        closeDialog(false, true);
    }

    public static KeyboardDialog getDialog() {
        return dialog;
    }

    public static KeyboardDialog setDialog(KeyboardDialog keyboardDialog) {
        dialog = keyboardDialog;
        return keyboardDialog;
    }

    public static void closeDialog(boolean keepInputs, boolean canDismissKeyboard) {
        // The close is posted even while no dialog is held yet, so it also closes one that a
        // show posted just before creates. The dialog is checked on the UI thread because an
        // earlier posted close may already have cleared it.
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VirtualKeyboardHandler.getDialog() != null) {
                    VirtualKeyboardHandler.getDialog().hideKeyboard(keepInputs, canDismissKeyboard);
                    // Dropping the reference makes the next show build a fresh dialog.
                    VirtualKeyboardHandler.setDialog(null);
                    keyboardShowing = false;
                }
            }
        });
        // This is cleared at once on the calling thread, and again when the posted hide runs.
        keyboardShowing = false;
    }

    // Truncates input so that the text never exceeds the maximum length
    public static class LengthLimitFilter implements InputFilter {
        public final int maxLength;

        public LengthLimitFilter(int max) {
            this.maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left is the maximum minus the text that stays after dest[dstart, dend) is
            // replaced. E.g. max 10, dest length 8, replacing 2 chars: 10 - (8 - 2) = 4.
            int remainingSpace = this.maxLength - (dest.length() - (dend - dstart));
            // With no room, the whole insertion is rejected.
            if (remainingSpace <= 0) {
                return "";
            }
            // If everything fits, null keeps the source as it is.
            if (remainingSpace >= end - start) {
                return null;
            }
            // Otherwise only the first remainingSpace chars are kept; with room 4 and a 6-char
            // paste, chars start to start+4 go in.
            return source.subSequence(start, remainingSpace + start);
        }
    }
}
