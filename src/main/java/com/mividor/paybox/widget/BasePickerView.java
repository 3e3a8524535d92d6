/*
 * Shows a panel pinned to the bottom of an Activity's content. The constructor inflates a
 * full-screen outer container that holds a content container, loads the enter and exit animations,
 * and then calls onInit for subclasses. show adds the outer container to the Activity's
 * android.R.id.content view and plays the enter animation. dismiss plays the exit animation,
 * removes the container when it ends, and then notifies the dismiss listener. isShowing and
 * isDismissing stop show and dismiss from acting twice.
 */
package com.mividor.paybox.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.torrenia.ddp.R;

public class BasePickerView {

    /**
     * Subclasses put their own views in this container, and findViewById2 searches only inside it.
     */
    protected ViewGroup contentContainer;

    private ViewGroup outmostContainer;
    private ViewGroup decorView;
    /**
     * Full width, wrapped height and bottom gravity keep the content at the bottom of the
     * full-screen outer container.
     */
    private final FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    private Context context;
    private ValueChangeListener dismissListener;
    private Animation inAnim, outAnim;
    private int gravity = Gravity.BOTTOM;
    /**
     * Set while the exit animation runs, so a second dismiss call during that time returns early.
     * It is cleared in the posted removal.
     */
    private boolean isDismissing;

    /**
     * The context must be an Activity, because initViews casts it to reach the window's decor
     * view. The animations load after the views, and onInit runs last, so an override can rely on
     * both.
     */
    public BasePickerView(Context context) {
        this.context = context;
        initViews();
        initAnimations();
        onInit();
    }

    private void attachView(View view) {
        decorView.addView(view);
        contentContainer.startAnimation(inAnim);
    }

    public View findViewById2(int id){
        return contentContainer.findViewById(id);
    }


    /**
     * Dismisses on the first finger-down anywhere on the outer container. It returns false so the
     * touch is not consumed.
     */
    private final View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            return false;
        }
    };

    public BasePickerView setOnDismissListener(ValueChangeListener listener){
        this.dismissListener = listener;
        return this;
    }

    /**
     * Attaches or clears the outside-touch listener on the view with the outmost_container id,
     * looked up from the outer container itself.
     */
    public BasePickerView setOutsideCancelable(boolean cancelable){
        View content = outmostContainer.findViewById(R.id.outmost_container);
        if (cancelable){
            content.setOnTouchListener(outsideTouchListener);
        }else {
            content.setOnTouchListener(null);
        }
        return this;
    }

    protected void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // decorView is passed as the parent only for layout parameters. false keeps the container
        // detached until show adds it.
        outmostContainer = (ViewGroup) layoutInflater.inflate(R.layout.layout_basepickerview, decorView, false);
        outmostContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = (ViewGroup) outmostContainer.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(contentLayoutParams);
    }

    protected void initAnimations() {
        inAnim = loadInAnimation();
        outAnim = loadOutAnimation();

    }
    protected void onInit() {}

    public void show() {
        if (isShowing()) {
            return;
        }
        attachView(outmostContainer);
    }

    public boolean isShowing(){
        // True while a view with the outmost_container id sits under the content view, which is
        // the state show creates by attaching the outer container.
        return decorView.findViewById(R.id.outmost_container) != null;
    }

    public void dismiss() {
        if (isDismissing || !isShowing()) {
            return;
        }
        // anim out, remove view
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                // The removal is posted to the view's message queue instead of running inside the
                // animation callback. isDismissing is cleared only once the view is gone, and the
                // listener receives this picker as its value.
                decorView.post(new Runnable() {
                    @Override public void run() {
                        decorView.removeView(outmostContainer);
                        isDismissing = false;
                        if (dismissListener != null) {
                            dismissListener.onValueChanged(BasePickerView.this);
                        }
                    }
                });
            }
        });
        contentContainer.startAnimation(outAnim);
        isDismissing = true;
    }

    /**
     * Picks the enter resource for the current gravity through AnimUtils. It runs from the
     * constructor, so an override sees only fields this class has already set, such as gravity,
     * which nothing here changes from BOTTOM.
     */
    public Animation loadInAnimation(){
        int res = AnimUtils.getAnimResId(gravity, true);
        return AnimationUtils.loadAnimation(context, res);
    }

    public Animation loadOutAnimation(){
        int res = AnimUtils.getAnimResId(gravity, false);
        return AnimationUtils.loadAnimation(context, res);
    }


}
