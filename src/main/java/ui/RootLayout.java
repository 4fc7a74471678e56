/*
 * A RelativeLayout with only the context constructor, so it can be created in code but not
 * inflated from XML.
 */
package ui;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The keyboard dialog's full-screen root, holding the text field and its button.
 */
public class RootLayout extends RelativeLayout {
    public RootLayout(Context context) {
        super(context);
    }
}
