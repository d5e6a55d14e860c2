/*
 * Abstract base for the app's fragments. Each subclass supplies a layout id, which onCreateView
 * inflates and binds with ButterKnife, and onDestroyView releases that binding. onAttach requires
 * the host context to implement FragmentSwitchListener, and switchFragment forwards navigation
 * requests to it. A single static Toast is shared by all fragments, so showToast replaces the text
 * on screen instead of queuing new toasts.
 */
package com.ralvizo.hejing.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment {
    /**
     * Static, so one Toast instance is shared across every fragment instance and subclass.
     */
    private static Toast toast = null ;
    private Unbinder unbinder;
    private int flag = 0;


    protected abstract int getLayoutId();

    /**
     * Takes effect only on API 21 and above and does nothing on older versions. It needs the
     * fragment to be attached, because getActivity() must be non-null.
     */
    protected void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(color);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(getLayoutId(), container, false);
        // The Unbinder is kept so onDestroyView can clear the bound view fields.
        unbinder = ButterKnife.bind(this, v);

        return v;
    }


    private FragmentSwitchListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time instead of failing later in switchFragment if the host cannot
        // handle navigation.
        if (context instanceof FragmentSwitchListener) {
            listener = (FragmentSwitchListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentSwitchListener");
        }
    }

    /**
     * 复用同一个toast对象显示最新的文本，避免重复创建toast
     * @param text
     */

    protected void showToast(String text){

        // Created with the application's context, which outlives every activity; later calls only
        // swap the text and duration.
        if(toast == null){
            toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);
        }else{
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
        }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbinder stays null if onCreateView never ran for this instance.
        if (unbinder!=null) {
            unbinder.unbind();
        }
    }

    public void switchFragment(int which, BaseFragment fragment) {
        // Works only after onAttach has set listener; before that, listener is null.
        listener.switchFragment(which, fragment);
    }

    public interface FragmentSwitchListener {
        void switchFragment(int which, BaseFragment fragment);
    }
}
