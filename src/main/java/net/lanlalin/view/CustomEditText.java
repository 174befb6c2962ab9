package net.lanlalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Answer field of the survey's text and number questions; the survey window sets its IME action.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
