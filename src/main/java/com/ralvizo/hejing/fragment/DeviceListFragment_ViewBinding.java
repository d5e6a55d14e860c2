/*
 * Binds DeviceListFragment's views and click handlers. The constructor fills the fragment's top
 * and listView fields and attaches debounced listeners to back_iv and refresh, which call
 * onClickBack and refresh. unbind clears those fields and listeners and may run only once; a
 * second call throws IllegalStateException.
 */
package com.ralvizo.hejing.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

/**
 * 绑定DeviceListFragment的View和点击事件，unbind时解除绑定
 */
public class DeviceListFragment_ViewBinding implements Unbinder {
  private DeviceListFragment target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View backView;
  private View refreshView;

  @UiThread
  public DeviceListFragment_ViewBinding(final DeviceListFragment target, View source) {
    this.target = target;

    // The findRequired helpers throw if the id is missing from the layout, naming the field or
    // method in the message.
    target.top = Utils.findRequiredViewAsType(source, R.id.top, "field 'top'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview_device, "field 'listView'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'onClickBack'");
    backView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.refresh, "method 'refresh'");
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local first because the field is set to null right after, which
    // marks the binding as cleared.
    DeviceListFragment target = this.target;
    if(target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      target.top = null;
      target.listView = null;
      backView.setOnClickListener(null);
      backView = null;
      refreshView.setOnClickListener(null);
      refreshView = null;
    }
  }
}
