package co.drameren.lifetimesms.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the app's font, assets/Telenor.otf.
 */
public class CustomTextView extends AppCompatTextView {

    private static Typeface font;

    public CustomTextView(Context context) {
        super(context);
        setTypeface(font(context));
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(font(context));
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(font(context));
    }

    /**
     * The app font, read from the assets once and shared by the Custom* views.
     */
    static Typeface font(Context context) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "Telenor.otf");
        }
        return font;
    }
}
