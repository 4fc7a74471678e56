/*
 * Shows a transparent full-screen dialog that owns the text field taking soft-keyboard input for
 * the game, with an optional visible field and confirm button along the bottom edge. Text, filters
 * and IME options can be set before a dialog exists: they wait in static fields and onCreate
 * applies them, while the static instance (set in the constructor, cleared in onStop) lets the
 * setters reach the live field. showKeyboard lays out the views, shows the window and asks the
 * input method for the keyboard; hideKeyboard hides it and dismisses. Touches on the dialog
 * background go on to the game view, and getKeyboardSize measures the keyboard from the window's
 * visible frame.
 */
package com.sellerex.titan;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicInteger;

import ui.KeyboardEditText;
import ui.FontLoader;
import ui.RootLayout;

public class KeyboardDialog extends Dialog {

    final public RootLayout rootLayout;
    final public KeyboardEditText editText;
    final public Button okButton;
    final public GameApp game;

    public Typeface typeface;

    /**
     * The most recently constructed dialog, returned by getCurrent; onStop sets it back to null.
     */
    public static KeyboardDialog instance;

    /**
     * Scratch rectangle shared by all instances and refilled by getKeyboardSize on each call.
     */
    public static final Rect visibleFrame = new Rect();
    public static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Display width in pixels, read once at construction and used as the width of the visible
     * field.
     */
    public final int screenWidth;

    /**
     * Values set while no dialog can take them. onCreate applies them; text and filters are
     * cleared once applied, but IME options are not, so the last options set reach every new
     * dialog.
     */
    public static String pendingText;
    public static InputFilter[] pendingFilters;
    public static int pendingImeOptions;

    /**
     * Returns the keyboard height in pixels, or 0 when the keyboard is not flagged as showing or
     * there is no current field. The field's height is added to the area hidden below the visible
     * frame: a 2000 px screen, a visible frame from 0 to 1200 and a 100 px field give 2000 - 1200
     * + 100 = 900. A negative result is clamped to 0.
     */
    public static float getKeyboardSize(int screenHeight) {
        if (VirtualKeyboardHandler.keyboardShowing) {
            final KeyboardDialog current = KeyboardDialog.getCurrent();
            if (current != null) {
                View view = current.editText;
                if (view != null) {
                    view.getWindowVisibleDisplayFrame(visibleFrame);
                    int fieldHeight = instance.editText.getHeight();
                    float keyboardSize = screenHeight - (visibleFrame.bottom - visibleFrame.top) + fieldHeight;
                    return keyboardSize >= 0.0f ? keyboardSize : 0.0f;
                }
            }
        }
        return 0.0f;
    }

    /**
     * Builds the views without attaching them; onCreate adds them to the root layout. The dialog
     * becomes current at once, so the static setters reach this field even before it is shown.
     */
    public KeyboardDialog(GameApp game) {
        super(game, R.style.KeyboardDialog);
        this.game = game;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        editText = new KeyboardEditText(game);
        okButton = new Button(game);
        // The button needs a generated id here, before showKeyboard sets the field's layout rule
        // that positions the field by that id.
        okButton.setId(View.generateViewId());
        rootLayout = new RootLayout(game);

        Point screenSize = new Point();
        game.getWindowManager().getDefaultDisplay().getSize(screenSize);
        this.screenWidth = screenSize.x;

        instance = this;
    }

    // Forwards a touch on the dialog to the game view, translated into its coordinates.
    private boolean dispatchTouch(View view, MotionEvent event)
    {
        // Copies the event without history and moves it to raw screen coordinates, then shifts it
        // by the game view's position on screen so the game view gets coordinates relative to
        // itself: a raw touch at (500, 300) on a view placed at (0, 80) arrives as (500, 220).
        MotionEvent e = MotionEvent.obtainNoHistory(event);
        e.setLocation(event.getRawX(), event.getRawY());
        final int[] location = new int[2];
        game.getView().getLocationOnScreen(location);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-location[0], -location[1]);
        e.transform(matrix);

        // The game view's handling result becomes the result of the dialog's touch listener.
        return game.getView().dispatchTouchEvent(e);
    }

    /**
     * Stores the filters for a dialog created later and also applies them to the current field, if
     * any.
     */
    public static void setFilters(InputFilter[] filters) {
        pendingFilters = filters;

        KeyboardDialog keyboardDialog = KeyboardDialog.getCurrent();
        if ((keyboardDialog != null) && (keyboardDialog.editText != null)) {
            keyboardDialog.editText.setFilters(filters);
        }
    }

    /**
     * With a current dialog the text is applied on the UI thread, and if that dialog is gone by
     * the time the task runs the text is kept as pending. Without a dialog it is stored as pending
     * at once. If a dialog exists but the game instance is null, nothing is stored or applied.
     */
    public static void setTextOnUi(final String text) {
        if (KeyboardDialog.getCurrent() != null) {
            if (GameApp.getInstance() != null) {
                GameApp.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardDialog keyboardDialog = KeyboardDialog.getCurrent();
                        if ((keyboardDialog == null) || (keyboardDialog.editText == null))
                        {
                            pendingText = text;
                        } else {
                            keyboardDialog.editText.applyText(text);
                        }
                    }
                });
            }
        } else {
            pendingText = text;
        }
    }

    public static void setImeOptions(int options) {
        pendingImeOptions = options;

        KeyboardDialog keyboardDialog = KeyboardDialog.getCurrent();
        if ((keyboardDialog != null) && (keyboardDialog.editText != null)) {
            keyboardDialog.editText.setImeOptions(options);
        }
    }

    /**
     * Returns without dismissing when the input method service or the field is missing. The game
     * is told of the dismissal only when userDismissed is true and suppressCallback is false.
     */
    public void hideKeyboard(boolean userDismissed, boolean suppressCallback)
    {
        InputMethodManager inputMethodManager = (InputMethodManager)game.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        View view = editText;
        if (view == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        editText.clearFocus();

        if ((userDismissed) && (!suppressCallback)) {
            VirtualKeyboardHandler.inputKeyboardDismissed();
        }

        // System UI visibility is applied now and again after 2000 ms, once the keyboard has gone.
        game.setSystemUiVisibility();
        game.setSystemUiVisibilityDelayed(2000L);

        dismiss();
    }

    /**
     * With showField the field is styled and placed at the bottom, ending at the start of the
     * confirm button, which sits at the bottom end; without it the field shrinks to 1 px with
     * invisible text, so it can hold focus and take input while showing nothing. Returns whether
     * the input method accepted a show request.
     */
    public boolean showKeyboard(boolean showField, final String fontName)
    {
        updateUIFlags();

        if (showField) {
            editText.setBackgroundResource(R.drawable.edit_text_style);
            editText.setTextAppearance(game, R.style.largeEdittextText);
            editText.setWidth(screenWidth);
            // Resets to the default typeface captured in onCreate, so a font from an earlier call
            // does not carry over before the new one loads.
            editText.setTypeface(typeface);

            int padding = dpToPx(8);
            int paddingY = dpToPx(6);
            editText.setPadding(padding, paddingY, padding, paddingY);

            if ((fontName != null) && (fontName.trim().length() > 0)) {
                // The font path is resolved and loaded through runOnView, and the typeface is then
                // applied on the UI thread; until then the field keeps the default. A blank name
                // or path, or a failed load, leaves the default in place.
                game.runOnView(new Runnable()
                {
                    @Override
                    public void run() {
                        String fontPath = VirtualKeyboardHandler.getFontPath(fontName);
                        if ((fontPath != null) && (fontPath.trim().length() > 0)) {
                            final Typeface loadedTypeface = FontLoader.loadTypeface(KeyboardDialog.this.game, fontPath);
                            if (loadedTypeface != null) {
                                KeyboardDialog.this.game.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        editText.setTypeface(loadedTypeface);
                                    }
                                });
                            }
                        }
                    }
                });
            }

            int padding14 = dpToPx(14);
            okButton.setBackgroundResource(R.drawable.edit_text_style);
            okButton.setText("✔");
            okButton.setPadding(padding14, 0, padding14, 0);

            int margin2 = dpToPx(2);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(margin2, 0, 0, 0);
            RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            editTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            editTextParams.addRule(RelativeLayout.START_OF, okButton.getId());
            okButton.setLayoutParams(buttonParams);
            // The field may not be laid out yet, so the button takes its measured height.
            editText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            okButton.setHeight(editText.getMeasuredHeight());
            editText.setLayoutParams(editTextParams);
        }
        else {
            okButton.setBackgroundDrawable(null);
            okButton.setText("");
            okButton.setHeight(1);
            editText.setBackgroundDrawable(null);
            editText.setTextAppearance(game, R.style.invisibleText);
            editText.setWidth(1);
            RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            editTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            editText.setLayoutParams(editTextParams);
        }

        // Resize mode is in force while the window is shown; after show the mode is replaced by a
        // request for a visible keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        show();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editText.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager)this.game.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean success = false;

        // From API 33 there is one request on the focused field. On earlier versions each failed
        // request falls back to the next; the final toggle does not change the false result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            success = inputMethodManager.showSoftInput(editText, 0);
        } else {
            // Older devices: try the root layout, then the text field, then force a toggle.
            success = inputMethodManager.showSoftInput(rootLayout, 0);
            if (!success) {
                success = inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                if (!success) {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        }

        return success;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captures the field's initial typeface as the default that showKeyboard restores.
        typeface = editText.getTypeface();
        editText.setFocusable(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        editText.setSingleLine();

        // Touches that reach the root layout, outside the field and button, are passed to the game
        // view.
        rootLayout.setOnTouchListener((v, event) -> {
            return KeyboardDialog.this.dispatchTouch(v, event);
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm press is handed to the keyboard handler through runOnView rather
                // than handled on the UI thread.
                game.runOnView(new Runnable() {
                    @Override
                    public void run() {
                        VirtualKeyboardHandler.inputOkPressed();
                    }
                });
            }
        });

        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Both views join the root layout here; their size and position rules are set later by
        // showKeyboard.
        rootLayout.addView(okButton);
        rootLayout.addView(editText);

        rootLayout.setFitsSystemWindows(true);

        setContentView(rootLayout, rootParams);

        // Pending text and filters are applied once and cleared; IME options are applied on every
        // creation.
        if (pendingText != null) {
            editText.setText(pendingText);
            pendingText = null;
        }

        if (pendingFilters != null) {
            editText.setFilters(pendingFilters);
            pendingFilters = null;
        }

        editText.setImeOptions(pendingImeOptions);

        // A touch outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        updateUIFlags();
    }

    @Override
    public void onStop() {
        super.onStop();
        // With instance cleared, later static setters store pending values instead of touching
        // this field; pending text is cleared so it does not carry into the next dialog.
        pendingText = null;
        instance = null;
    }

    public void updateUIFlags()
    {
        Window window = getWindow();

        // Leaves the window undimmed, transparent and full-screen so the game stays visible behind
        // the field; runs at the start of showKeyboard and again in onCreate.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Below API 30 the status and navigation bars are also made translucent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static KeyboardDialog getCurrent() {
        return instance;
    }

    public static String setPendingText(String text) {
        pendingText = text;
        return text;
    }

    /**
     * Uses the system display density and rounds to the nearest pixel: at density 2.75, 6 dp gives
     * 16.5 + 0.5 = 17 px.
     */
    public static int dpToPx(int dp) {
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }
}
