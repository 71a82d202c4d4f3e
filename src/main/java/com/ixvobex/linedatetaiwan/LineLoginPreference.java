/*
 * Preference row whose layout holds a button in place of the usual icon. The drawable from the
 * buttonIcon attribute or from setIcon becomes the button background, setText sets its label, and
 * btn_clickListener is attached when the row is bound. Values reach the button only in onBindView,
 * so the setters call notifyChanged to force a rebind.
 */
package com.ixvobex.linedatetaiwan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/////////////////////////////////////////////////////////////////////////////////////////
//                    A Custom Preference showing a login button                       //
/////////////////////////////////////////////////////////////////////////////////////////
public class LineLoginPreference extends Preference {

    private Drawable icon = null;
    private String buttonText = null;

    public LineLoginPreference(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.line_login_preference);

        // The buttonIcon drawable is read once, and the TypedArray is recycled right after.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.LineLoginPreference, defStyle, 0);

        icon = a.getDrawable(R.styleable.LineLoginPreference_buttonIcon);
        a.recycle();
    }

    public LineLoginPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This is reassigned on every bind, so it refers to the most recently bound view.
     */
    public Button imageBtn = null;

    /**
     * This takes effect only if it is set before the row is bound, or before a later rebind.
     */
    public View.OnClickListener btn_clickListener = null;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // bind the login button in the view
        imageBtn = (Button) view.findViewById(R.id.login_button);

        if (imageBtn != null) {
            if (this.btn_clickListener != null)
                imageBtn.setOnClickListener(this.btn_clickListener);
            // Without an icon, the button is hidden. Below API 16 the icon is kept but not
            // applied, and the button stays visible.
            if (icon != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    imageBtn.setBackground(icon);
            }
            else
                imageBtn.setVisibility(View.GONE);
            if (buttonText != null)
                imageBtn.setText(buttonText);

        }
    }

    @Override
    public void setIcon(Drawable _icon) {
        // The drawable is stored here instead of being passed to the superclass, so it becomes the
        // button background. A null is ignored, and an equal drawable triggers no rebind.
        if ((icon == null && _icon != null)
                || (_icon != null && !_icon.equals(icon))) {
            icon = _icon;
            notifyChanged();
        }
    }

    public void setText(String _text) {
        // Always rebinds, even when the text is unchanged or null.
        buttonText = _text;

        notifyChanged();
    }
}
