/*
 * Draws a small rounded, colored text label over a corner of another view. Built with a target, it
 * wraps that target in a new FrameLayout placed where the target was in its parent (or adds a
 * FrameLayout inside one tab of a TabWidget) and stays GONE until shown; built without a target,
 * it shows itself at once. show() lazily creates the default rounded background, rebuilds
 * FrameLayout layout params from the position and offset fields, then makes the label visible,
 * while hide() sets it GONE. The shown flag follows these two calls and is what isShown() reports.
 */
package com.dranero.escore.recommendwall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {
    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, View target) {
        this(context, null, android.R.attr.textViewStyle, target, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0);
    }

    /**
     * Every other constructor ends here; init runs after the TextView setup because it sets the
     * typeface, padding and text color and may reparent the target.
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle,
            View target, int tabIndex) {
        super(context, attrs, defStyle);
        init(context, target, tabIndex);
    }

    private Context context;

    // target
    private View anchor;
    /**
     * Margins in pixels from the corner chosen by position, 5dp each by default; setOffset stores
     * raw pixel values and they only take effect on the next show().
     */
    private int offsetX;
    private int offsetY;
    /**
     * Cached default background, created on the first show() that finds no background already set.
     */
    private ShapeDrawable background;
    // badge options
    private int badgeColor;
    // constant
    private static final int defaultColor = Color.parseColor("#CCFF0000");
    // position : 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 center
    private int position;

    /**
     * Static, so each badge's init replaces the animation pair shared by all instances.
     */
    private static Animation fadeIn;
    private static Animation fadeOut;

    /**
     * Records the last show or hide call, not whether the view is actually on screen.
     */
    private boolean shown;
    private int tabIndex;

    private void init(Context context, View target, int tabIndex) {
        this.context = context;
        this.anchor = target;
        this.tabIndex = tabIndex;

        // Position 2 is the top-right corner, per the position codes listed above.
        position = 2;
        offsetX = dpToPx(5);
        offsetY = offsetX;
        badgeColor = defaultColor;

        setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = dpToPx(5);
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);

        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(200);

        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(200);

        shown = false;
        // With a target the badge is attached but left hidden until show() is called; without one
        // it goes straight to show().
        if (this.anchor != null) {
            this.attachTo(this.anchor);
        } else {
            this.show();
        }
    }

    /**
     * Reparents so the badge can overlay the target. For a TabWidget the anchor becomes the tab
     * view at tabIndex, which must be a ViewGroup, and a full-size container is added inside it.
     * For any other view the target must already have a ViewGroup parent: the target is swapped
     * out for a FrameLayout with the same index and layout params, then the target and the badge
     * are added in that order so the badge draws on top.
     */
    private void attachTo(View target) {

        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(context);

        if (target instanceof TabWidget) {
            anchor = ((TabWidget) target).getChildTabViewAt(tabIndex);
            ((ViewGroup) anchor).addView(container, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.setVisibility(View.GONE);
            container.addView(this);
        } else {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);

            // Removing the target before inserting the container keeps the index valid; for
            // example, a target at index 2 is removed, the container goes in at index 2, and the
            // siblings keep their order.
            group.removeView(target);
            group.addView(container, index, lp);
            container.addView(target);
            this.setVisibility(View.GONE);
            container.addView(this);
            group.invalidate();

        }

    }

    public void show() {
        show(false, null);
    }

    public void hide() {
        hide(false, null);
    }

    private void show(boolean animate, Animation anim) {
        // A background set by the caller is kept; only when none exists is the default rounded
        // shape applied, created once and then reused.
        if (getBackground() == null) {
            if (background == null) {
                background = getDefaultBackground();
            }
            setBackgroundDrawable(background);
        }
        // Layout params are rebuilt on every show, so offset changes made since the last show
        // apply here.
        applyLayoutParams();

        if (animate) {
            this.startAnimation(anim);
        }
        this.setVisibility(View.VISIBLE);
        shown = true;
    }

    private void hide(boolean animate, Animation anim) {
        this.setVisibility(View.GONE);
        if (animate) {
            this.startAnimation(anim);
        }
        shown = false;
    }

    private ShapeDrawable getDefaultBackground() {
        // Eight values give an x and y radius for each of the four corners, all 8dp; the null
        // inner rectangle makes the shape solid.
        int r = dpToPx(8);
        float[] radii = { r, r, r, r, r, r, r, r };
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(badgeColor);
        return shapeDrawable;
    }

    private void applyLayoutParams() {

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Position picks the gravity and which two margins receive the offset; for example,
        // position 2 with offsets 5 and 5 gives RIGHT|TOP with 5px right and top margins. Any
        // other value leaves the gravity at FrameLayout's default.
        switch (position) {
        case 1:
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.setMargins(offsetX, offsetY, 0, 0);
            break;
        case 2:
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            lp.setMargins(0, offsetY, offsetX, 0);
            break;
        case 3:
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            lp.setMargins(offsetX, 0, 0, offsetY);
            break;
        case 4:
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            lp.setMargins(0, 0, offsetX, offsetY);
            break;
        case 5:
            lp.gravity = Gravity.CENTER;
            lp.setMargins(0, 0, 0, 0);
            break;
        default:
            break;
        }
        setLayoutParams(lp);
    }

    /**
     * Overrides View.isShown so that it returns the shown flag instead of walking the visibility
     * of the view's ancestors.
     */
    public boolean isShown() {
        return shown;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Scales by the display density and truncates; for example, 5dp at density 2.0 gives 10px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
