/*
 * Makes a tap on the fragment's refresh view call its refresh method, with
 * DebouncingOnClickListener dropping taps that come in quick succession; unbind detaches that
 * listener and releases both references.
 */
package com.ralvizo.hejing.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

public class NetErrorFragment_ViewBinding implements Unbinder {
  private NetErrorFragment target;

  private View refreshView;

  @UiThread
  public NetErrorFragment_ViewBinding(final NetErrorFragment target, View source) {
    this.target = target;

    View view;
    // Throws when the layout has no R.id.refresh view; the text names the method for that error
    // message.
    view = Utils.findRequiredView(source, R.id.refresh, "method 'refresh'");
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refresh();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}
