/*
 * Connects a MapFragment to its inflated layout. The constructor looks up required views by ID,
 * stores them in the fragment's fields and attaches debounced click listeners that call surround,
 * dataFrom and updateLocation. unbind reverses this by clearing the fields and listeners, and it
 * throws if called a second time.
 */
package com.ralvizo.hejing.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.ralvizo.hejing.R;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  /**
   * Clickable views are kept here so unbind can detach their listeners.
   */
  private View locationView;

  private View dataFromView;

  private View surroundView;

  @UiThread
  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mMapView'", MapView.class);
    target.top = Utils.findRequiredView(source, R.id.top, "field 'top'");
    // One lookup serves both the field and the click handler. The found view is cast to TextView
    // for the field and then gets the listener.
    view = Utils.findRequiredView(source, R.id.surround, "field 'surround' and method 'surround'");
    target.surround = Utils.castView(view, R.id.surround, "field 'surround'", TextView.class);
    surroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.surround();
      }
    });
    view = Utils.findRequiredView(source, R.id.data_from, "field 'dataFrom' and method 'dataFrom'");
    target.dataFrom = Utils.castView(view, R.id.data_from, "field 'dataFrom'", TextView.class);
    dataFromView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dataFrom();
      }
    });
    // The location button has no field in the fragment, so only its click is bound.
    view = Utils.findRequiredView(source, R.id.location, "method 'updateLocation'");
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateLocation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment target = this.target;
    // A null target means unbind already ran. The target is cleared before the fields, so a second
    // call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.mMapView = null;
    target.top = null;
    target.surround = null;
    target.dataFrom = null;

    surroundView.setOnClickListener(null);
    surroundView = null;
    dataFromView.setOnClickListener(null);
    dataFromView = null;
    locationView.setOnClickListener(null);
    locationView = null;
  }
}
