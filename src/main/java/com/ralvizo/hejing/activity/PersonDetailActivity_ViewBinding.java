/*
 * Fills the view fields of a PersonDetailActivity from its layout and routes clicks on the nick,
 * email and job rows to editNick, editEmail and editJob. The base binding runs first through
 * super. Unbind clears this class's fields and listeners, then lets the base clear its own. The
 * three kept view references exist only so the listeners can be detached later.
 */
package com.ralvizo.hejing.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;

public class PersonDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PersonDetailActivity target;

  private View nickView;

  private View emailView;

  private View jobView;

  @UiThread
  public PersonDetailActivity_ViewBinding(PersonDetailActivity target) {
    // With only the activity given, its window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonDetailActivity_ViewBinding(final PersonDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", LinearLayout.class);
    View view;
    // This row is both a field and a click source, so it is found once and then cast. A missing id
    // throws, with the quoted description in the message.
    view = Utils.findRequiredView(source, R.id.nick, "field 'nick' and method 'editNick'");
    target.nick = Utils.castView(view, R.id.nick, "field 'nick'", LinearLayout.class);
    nickView = view;
    // The debouncing listener drops taps that arrive before it re-enables itself on the main
    // thread, so rapid repeated taps call editNick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editNick();
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "field 'email' and method 'editEmail'");
    target.email = Utils.castView(view, R.id.email, "field 'email'", LinearLayout.class);
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.job, "field 'job' and method 'editJob'");
    target.job = Utils.castView(view, R.id.job, "field 'job'", LinearLayout.class);
    jobView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editJob();
      }
    });
    target.phoneTv = Utils.findRequiredViewAsType(source, R.id.phone_tv, "field 'phoneTv'", TextView.class);
    target.nickTv = Utils.findRequiredViewAsType(source, R.id.nick_tv, "field 'nickTv'", TextView.class);
    target.emailTv = Utils.findRequiredViewAsType(source, R.id.email_tv, "field 'emailTv'", TextView.class);
    target.jobTv = Utils.findRequiredViewAsType(source, R.id.job_tv, "field 'jobTv'", TextView.class);
  }

  @Override
  public void unbind() {
    PersonDetailActivity target = this.target;
    // Nulling target first makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone = null;
    target.nick = null;
    target.email = null;
    target.job = null;
    target.phoneTv = null;
    target.nickTv = null;
    target.emailTv = null;
    target.jobTv = null;

    // Listeners are detached through the kept views because the activity fields are already null
    // at this point.
    nickView.setOnClickListener(null);
    nickView = null;
    emailView.setOnClickListener(null);
    emailView = null;
    jobView.setOnClickListener(null);
    jobView = null;

    super.unbind();
  }
}
