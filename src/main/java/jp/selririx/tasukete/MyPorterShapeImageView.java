/*
 * A plain ImageView subclass for images received in a talk; its two constructors only pass their
 * arguments to ImageView.
 */
package jp.selririx.tasukete;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * トークで受け取った画像を表示するImageView
 */
public class MyPorterShapeImageView extends ImageView {

    public MyPorterShapeImageView(Context context) {
        super(context);
    }

    public MyPorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
