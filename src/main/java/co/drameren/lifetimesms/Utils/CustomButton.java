package co.drameren.lifetimesms.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button in the app's font, assets/Telenor.otf.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        setTypeface(CustomTextView.font(context));
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomTextView.font(context));
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(CustomTextView.font(context));
    }
}
