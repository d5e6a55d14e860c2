/*
 * Binds the ViewPager field of a WelcomeActivity and clears it on unbind. It implements Unbinder
 * itself rather than extending a base binding, so neither the constructor nor unbind makes a super
 * call.
 */
package com.ralvizo.hejing.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    target.welcomeViewpager = Utils.findRequiredViewAsType(source, R.id.welcome_viewpager, "field 'welcomeViewpager'", ViewPager.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.welcomeViewpager = null;
  }
}
