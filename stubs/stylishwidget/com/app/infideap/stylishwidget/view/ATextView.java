// Stand-in for stylishwidget's ATextView (com.app.infideap.stylishwidget.view), which is not served
// here; the kept MessageBox uses it for its message.
package com.app.infideap.stylishwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ATextView extends TextView {
    public ATextView(Context context) {
        super(context);
    }

    public ATextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes a {@link android.graphics.Typeface} style: 0 normal, 1 bold, 2 italic, 3 both. */
    public void setTextStyle(int style) {
        setTypeface(getTypeface(), style);
    }
}
