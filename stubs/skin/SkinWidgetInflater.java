// Stand-in for Android-skin-support's widget inflaters (appcompat, constraint, cardview; not served on Maven Central).
package skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import appcompat.widget.SkinCompatEditText;
import appcompat.widget.SkinCompatFrameLayout;
import appcompat.widget.SkinCompatImageView;
import appcompat.widget.SkinCompatLinearLayout;
import appcompat.widget.SkinCompatRelativeLayout;
import appcompat.widget.SkinCompatTextView;
import appcompat.widget.SkinCompatView;
import card.widget.SkinCompatCardView;
import constraint.SkinCompatConstraintLayout;
import inflater.ViewFactory;

/**
 * Gives the skinnable widget for the plain framework, AppCompat, ConstraintLayout and CardView
 * tags that have one; null for every other tag.
 */
public class SkinWidgetInflater implements ViewFactory {
    /**
     * Picks the skinnable widget by exact tag text, with a plain framework tag and its AppCompat
     * class name sharing one widget. Any other tag gives null, so the next factory or the normal
     * inflater handles it; this includes a fully qualified framework name such as
     * android.widget.TextView.
     */
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        switch (name) {
            case "View":
                return new SkinCompatView(context, attrs);
            case "TextView":
            case "androidx.appcompat.widget.AppCompatTextView":
                return new SkinCompatTextView(context, attrs);
            case "EditText":
            case "androidx.appcompat.widget.AppCompatEditText":
                return new SkinCompatEditText(context, attrs);
            case "ImageView":
            case "androidx.appcompat.widget.AppCompatImageView":
                return new SkinCompatImageView(context, attrs);
            case "FrameLayout":
                return new SkinCompatFrameLayout(context, attrs);
            case "LinearLayout":
                return new SkinCompatLinearLayout(context, attrs);
            case "RelativeLayout":
                return new SkinCompatRelativeLayout(context, attrs);
            case "androidx.constraintlayout.widget.ConstraintLayout":
                return new SkinCompatConstraintLayout(context, attrs);
            case "androidx.cardview.widget.CardView":
                return new SkinCompatCardView(context, attrs);
            default:
                return null;
        }
    }
}
