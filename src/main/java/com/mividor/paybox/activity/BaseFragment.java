/*
 * Base fragment that keeps the host Activity as context and stays registered with EventBus from
 * onAttach to onDetach. onClick hands clicks on its registered header views to an optional
 * ClickActionListener. onCreateView runs initView and then setHeadView before returning super's
 * result. A subclass that wants its header wired must therefore have assigned rootView by the time
 * initView returns. The title, back-button and toast helpers depend on rootView or context being
 * set by then.
 */
package com.mividor.paybox.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.widget.dialog.DialogManager;

import de.greenrobot.event.EventBus;

/**
 * fragment基类
 *
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    private String TAG = "BaseFragment";
    
    protected LayoutInflater layoutInflater;
    protected View rootView;
    protected boolean first = false;
    protected Context context;
    protected RelativeLayout leftBtnLayout;
    /**
     * Null until setClickActionListener is called; while null, onClick does nothing.
     */
    protected ClickActionListener listener;
    
    /**
     * Starts as an empty string, so getMark returns "" until setMark is called.
     */
    private String mark = "";
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host Activity; showNoDataToast, showDataFinishToast and setTitle rely on it, so they
        // work only after attach.
        context = activity;
        layoutInflater = LayoutInflater.from(context);
        // Unregistered in onDetach, so the event methods fire only while the fragment is attached.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    };
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs first so a subclass can assign rootView before setHeadView searches it.
        // Fragment's default onCreateView returns null.
        initView();
        setHeadView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Same main-dialog dismissal as BaseActivity.onPause.
        DialogManager.getInstance().dismissMainDialog();
    }
    
    /**
     * 方法描述：注册EventBus事件,EventMessages.SuccessEvent事件，当事件发生时候，在主线程去回调执行改方法
     *
     * @param successEvent
     */
    public void onEventMainThread(EventMessages.SuccessEvent successEvent) {
        
    }
    
    /**
     * 方法描述：注册EventBus事件,EventMessages.FailureEvent事件，当事件发生时候，在主线程去回调执行改方法
     *
     * @param failureEvent
     */
    public void onEventMainThread(EventMessages.FailureEvent failureEvent) {
        
    }
    
    /**
     * 方法描述：注册EventBus事件,EventMessages.FinishEvent事件，当事件发生时候，在主线程去回调执行改方法
     *
     * @param finishEvent
     */
    public void onEventMainThread(EventMessages.FinishEvent finishEvent) {
    
    }
    
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Every view passed to addOnclickListener ends up here; beforeClick and then afterClick
        // receive the same view.
        if (listener != null)
        {
            listener.beforeClick(v);
            listener.afterClick(v);
        }
    }
    
    public void setClickActionListener(ClickActionListener listener) {
        this.listener = listener;
    }
    
    public void initView() {
        
    }
    
    public ZFTApp zftApp()
    {
        return (ZFTApp) getActivity().getApplication();
    }
    
    /**
     * 查找头布局组件
     */
    public void setHeadView() {
        // Each header view is hooked to this fragment's onClick only if rootView exists and
        // contains it; missing views are skipped silently.
        if (rootView != null && rootView.findViewById(R.id.head_back) != null)
        {
            addOnclickListener(rootView.findViewById(R.id.head_back));
        }
        if (rootView != null && rootView.findViewById(R.id.head_title) != null)
        {
            addOnclickListener(rootView.findViewById(R.id.head_title));
        }
        if (rootView != null && rootView.findViewById(R.id.head_operate) != null)
        {
            addOnclickListener(rootView.findViewById(R.id.head_operate));
        }
    }
    
    public void setTitle(int resId) {
        // Unlike the other helpers, this does not check rootView for null, so it must run after
        // rootView is assigned.
        if (rootView.findViewById(R.id.head_title) != null)
        {
            ((TextView)rootView.findViewById(R.id.head_title)).setText(context.getString(resId));
        }
    }
    
    /**
     * 设置是否带有返回键
     */
    public void setBackBtnVisible() {
        if (rootView != null && rootView.findViewById(R.id.head_back) != null)
        {
            rootView.findViewById(R.id.head_back).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 设置是否带有返回键
     */
    public void setBackBtnGone() {
        if (rootView != null && rootView.findViewById(R.id.head_back) != null)
        {
            rootView.findViewById(R.id.head_back).setVisibility(View.GONE);
        }
    }
    
    public void addOnclickListener(View view) {
        view.setOnClickListener(this);
    }
    
    /**
     * 点击事件接口
     */
    public interface ClickActionListener {
        void beforeClick(View v);
        
        void afterClick(View v);
    }
    
    public void setMark(String mark) {
        this.mark = mark;
    }
    
    public String getMark() {
        return mark;
    }
    
    protected void showNoDataToast() {
        // getString needs the fragment to be attached.
        ToastUtils.showToast(context, getString(R.string.inquire_no_data));
    }
    
    protected void showDataFinishToast() {
        ToastUtils.showToast(context, getString(R.string.all_data_finish));
    }
    
    public interface BitmapSaveCallback {
        /**
         * BaseFragmentActivity implements this by writing the bitmap as a PNG and returning the
         * file path.
         */
        String saveBitmap(Object t);
    }
    
}
