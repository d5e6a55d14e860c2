/*
 * Wires a MeasureFragment to its layout. Required views are found by ID and assigned to the
 * fragment's fields, and the start button and the name_lay area get debounced click listeners that
 * call start and detail. unbind nulls every field and detaches both listeners. A missing required
 * view makes the constructor fail, and a second unbind throws.
 */
package com.ralvizo.hejing.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.view.CustomDashboard;

public class MeasureFragment_ViewBinding implements Unbinder {
  private MeasureFragment target;

  /**
   * Only the two clickable views are kept, because unbind needs them to remove the listeners.
   */
  private View nameLayView;

  private View startView;

  @UiThread
  public MeasureFragment_ViewBinding(final MeasureFragment target, View source) {
    this.target = target;

    View view;
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
    // The start view is both a field and a click target. It is looked up once, cast to Button,
    // then given the listener.
    view = Utils.findRequiredView(source, R.id.start, "field 'startBtn' and method 'start'");
    target.startBtn = Utils.castView(view, R.id.start, "field 'startBtn'", Button.class);
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
    target.leftNum = Utils.findRequiredViewAsType(source, R.id.left_num, "field 'leftNum'", TextView.class);
    target.rightNum = Utils.findRequiredViewAsType(source, R.id.right_num, "field 'rightNum'", TextView.class);
    target.offset = Utils.findRequiredViewAsType(source, R.id.offset, "field 'offset'", TextView.class);
    target.svh = Utils.findRequiredViewAsType(source, R.id.svh, "field 'svh'", TextView.class);
    target.svh_b = Utils.findRequiredViewAsType(source, R.id.svh_b, "field 'svh_b'", TextView.class);
    target.dashboard = Utils.findRequiredViewAsType(source, R.id.dashboard, "field 'dashboard'", CustomDashboard.class);
    target.bgView = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bgView'", RelativeLayout.class);
    target.safe = Utils.findRequiredViewAsType(source, R.id.safe, "field 'safe'", TextView.class);
    // These four views are bound as plain View with no cast, so any view type with these IDs
    // works.
    target.green = Utils.findRequiredView(source, R.id.green, "field 'green'");
    target.yllow = Utils.findRequiredView(source, R.id.yllow, "field 'yllow'");
    target.orange = Utils.findRequiredView(source, R.id.orange, "field 'orange'");
    target.red = Utils.findRequiredView(source, R.id.red, "field 'red'");
    target.topTv = Utils.findRequiredViewAsType(source, R.id.top_tv, "field 'topTv'", TextView.class);
    // name_lay has no field, so only its click is bound to detail.
    view = Utils.findRequiredView(source, R.id.name_lay, "method 'detail'");
    nameLayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.detail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field cleared first, so a repeated call hits the
    // null check and throws.
    MeasureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceName = null;
    target.startBtn = null;
    target.leftNum = null;
    target.rightNum = null;
    target.offset = null;
    target.svh = null;
    target.svh_b = null;
    target.dashboard = null;
    target.bgView = null;
    target.safe = null;
    target.green = null;
    target.yllow = null;
    target.orange = null;
    target.red = null;
    target.topTv = null;

    // Listeners are removed before the view references are dropped.
    startView.setOnClickListener(null);
    startView = null;
    nameLayView.setOnClickListener(null);
    nameLayView = null;
  }
}
