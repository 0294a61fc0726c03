/*
 * A banner view inflates a layout holding a message text, an action button and a close icon,
 * styles it from XML attributes and adds it as a child. Every constructor runs init, which reads
 * the background colour, message, paddings and a left icon from one attribute group and the text
 * style from another. When init finishes, the close icon is shown. setActionButton and
 * setCloseButton swap which of the two controls is visible. Tapping the close icon runs the given
 * listener and then hides the whole box. The setters depend on init having found the child views.
 */
package com.app.infideap.stylishwidget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.infideap.stylishwidget.R;

public class MessageBox extends FrameLayout {

    private static final String TAG = "MessageBox";
    private Button button;
    private ImageView imageView;
    private ATextView textView;

    public MessageBox(Context context) {
        super(context);
        init(null);
    }

    public MessageBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MessageBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public MessageBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        // attrs is null for the Context-only constructor, so only default values apply then.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.propertiesAttr);

        // The layout is inflated with no parent, so the layout_ params on its XML root are not
        // applied when it is added below.
        RelativeLayout customLayout = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_messagebox, null);

        int boxBackground = 0;
        String message = "";
        Drawable drawable = null;
        // The inflated layout's bottom padding is the default for all four sides: a layout with
        // 16px bottom padding and no attributes gets 16px on every side.
        int padding = customLayout.getPaddingBottom();
        int leftPadding = padding;
        int rightPadding = padding;
        int topPadding = padding;
        int bottomPadding = padding;
        int iconPadding = 0;

        try {
            // The colour is applied to this FrameLayout, not to the inflated layout. An unset
            // attribute or a read failure both give colorAccent.
            boxBackground = typedArray.getColor(R.styleable.propertiesAttr_sw_boxBackground, getResources().getColor(R.color.colorAccent));
        } catch (Exception ignored) {
            boxBackground = getResources().getColor(R.color.colorAccent);
        }
        setBackgroundColor(boxBackground);

        try {
            message = typedArray.getString(R.styleable.propertiesAttr_sw_message);
        } catch (Exception ignored) {
        }

        try {
            // innerPadding overrides the layout default, and each side attribute below overrides
            // innerPadding. For example, innerPadding=8px with innerLeftPadding=20px gives a left
            // padding of 20 and 8 on the other sides.
            padding = typedArray.getDimensionPixelSize(R.styleable.propertiesAttr_sw_innerPadding, customLayout.getPaddingBottom());
        } catch (Exception ignored) {
            padding = customLayout.getPaddingBottom();
        }


        try {
            leftPadding = typedArray.getDimensionPixelSize(R.styleable.propertiesAttr_sw_innerLeftPadding, padding);
        } catch (Exception ignored) {
            leftPadding = padding;
        }
        try {
            rightPadding = typedArray.getDimensionPixelSize(R.styleable.propertiesAttr_sw_innerRightPadding, padding);
        } catch (Exception ignored) {
            rightPadding = padding;
        }
        try {
            topPadding = typedArray.getDimensionPixelSize(R.styleable.propertiesAttr_sw_innerTopPadding, padding);
        } catch (Exception ignored) {
            topPadding = padding;
        }
        try {
            bottomPadding = typedArray.getDimensionPixelSize(R.styleable.propertiesAttr_sw_innerBottomPadding, padding);
        } catch (Exception ignored) {
            bottomPadding = padding;
        }
        try {
            iconPadding = typedArray.getDimensionPixelSize(R.styleable.propertiesAttr_sw_innerBottomPadding, padding);
        } catch (Exception ignored) {
            iconPadding = padding;
        }

        try {
            drawable = typedArray.getDrawable(R.styleable.propertiesAttr_sw_drawable);
        } catch (Exception ignored) {
        }

        // The array is recycled only after every value from this group has been read; it must not
        // be touched afterwards.
        typedArray.recycle();

        customLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        // Text style comes from a separate styleable group and defaults to 0 when unset.
        final TypedArray typedArray2 = getContext().obtainStyledAttributes(attrs, R.styleable.textAttr);
        int textStyle = 0;
        try {
            textStyle = typedArray2.getInt(R.styleable.textAttr_sw_textStyle, 0);
        } catch (Exception ignored) {
        }

        typedArray2.recycle();

        // Exceptions while setting up the message view are ignored, so the box is still added with
        // whatever setup succeeded.
        try {
            textView = customLayout.findViewById(R.id.textView_message);
            textView.setText(message);
            textView.setTextStyle(textStyle);
            // The icon sits left of the text at its intrinsic size, spaced from it by iconPadding.
            if (drawable != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                textView.setCompoundDrawablePadding(iconPadding);
            }
        } catch (Exception ignored) {
        }

        // These are kept for the setters, which toggle their visibility.
        button = customLayout.findViewById(R.id.button_action);
        imageView = customLayout.findViewById(R.id.imageView_close);

        addView(customLayout);
        // By default the close button only hides the box
        setCloseButton(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Takes a string resource id and relies on init having found the message view.
     */
    public void setMessage(int resid) {
        textView.setText(resid);
    }

    public void setMessage(String message) {
        textView.setText(message);
    }

    /**
     * Wraps the listener so the box hides itself after it runs. The listener is called unguarded,
     * so it must not be null. Showing the close icon hides the action button.
     */
    public void setCloseButton(final OnClickListener listener) {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                setVisibility(GONE);
            }
        });
        imageView.setVisibility(VISIBLE);
        button.setVisibility(GONE);
    }

    public void setActionButton(int resid, final OnClickListener listener) {
        setActionButton(getResources().getString(resid), listener);
    }

    /**
     * The action listener is set directly, so unlike the close icon it does not hide the box.
     * Showing the button hides the close icon.
     */
    public void setActionButton(String label, final OnClickListener listener) {
        button.setText(label);
        button.setOnClickListener(listener);
        imageView.setVisibility(GONE);
        button.setVisibility(VISIBLE);
    }

}
