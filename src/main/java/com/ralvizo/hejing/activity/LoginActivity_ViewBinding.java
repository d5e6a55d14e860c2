/*
 * Binds the phone and captcha fields and the two buttons to LoginActivity. Taps on get_captcha go
 * to getCaptcha() and taps on login go to login(). unbind clears the fields and listeners in
 * reverse and may run only once.
 */
package com.ralvizo.hejing.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LoginActivity target;

  /**
   * The clicked views are kept so unbind can remove their listeners after the target fields are
   * nulled.
   */
  private View getCaptchaView;

  private View loginView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no root given, lookups start at the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Required lookups throw at once if an id is missing from the layout, so a wrong layout fails
    // at bind time and not on first use.
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
    target.captcha = Utils.findRequiredViewAsType(source, R.id.captcha, "field 'captcha'", EditText.class);
    // One view serves both as the getCaptcha field and as the click source, and the message names
    // both uses for the error case.
    view = Utils.findRequiredView(source, R.id.get_captcha, "field 'getCaptcha' and method 'getCaptcha'");
    target.getCaptcha = Utils.castView(view, R.id.get_captcha, "field 'getCaptcha'", Button.class);
    getCaptchaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getCaptcha();
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "field 'login' and method 'login'");
    target.login = Utils.castView(view, R.id.login, "field 'login'", Button.class);
    loginView = view;
    // Each button gets its own debouncing listener, so quick repeat taps on login within a frame
    // start only one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Nulling the target first makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone = null;
    target.captcha = null;
    target.getCaptcha = null;
    target.login = null;

    // Listeners are removed so the views no longer call back into an activity whose fields are
    // cleared.
    getCaptchaView.setOnClickListener(null);
    getCaptchaView = null;
    loginView.setOnClickListener(null);
    loginView = null;

    super.unbind();
  }
}
