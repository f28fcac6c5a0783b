/*
 * ImageView subclass with no behaviour of its own; both constructors forward to ImageView so it
 * can be built in code or from XML.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 助けたリストの好感度ハート用ImageView
 */
public class HeartMaskImageView extends ImageView {

    public HeartMaskImageView(Context context) {
        super(context);
    }

    public HeartMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
