// Stand-in for SmoothCheckBox (cn.refactor.library): a plain CheckBox; the animated tick is not drawn.
package cn.refactor.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The library's SmoothCheckBox is a Checkable View, not a CheckBox.
 */
public class SmoothCheckBox extends CheckBox {

    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the state; there is no animation to run, so animate changes nothing. */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }
}
