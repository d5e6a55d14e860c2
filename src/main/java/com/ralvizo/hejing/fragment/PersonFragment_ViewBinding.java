/*
 * Connects PersonFragment's fields and click handlers to its layout. The constructor finds each
 * view by id and casts it into the fragment's matching field, and for all but top it sets a
 * DebouncingOnClickListener that calls the fragment's method. References to the clickable views
 * are kept here, so unbind can detach their listeners after the fragment's fields have been
 * cleared. It is marked for the UI thread, and unbind can succeed only once per binding.
 */
package com.ralvizo.hejing.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.view.CircleView;

public class PersonFragment_ViewBinding implements Unbinder {
  private PersonFragment target;

  private View setPersonView;

  private View headPersonView;

  private View messagePersonView;

  private View faqPersonView;

  private View feedPersonView;

  private View aboutPersonView;

  private View nameView;

  @UiThread
  public PersonFragment_ViewBinding(final PersonFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.set_person, "field 'setPerson' and method 'set'");
    target.setPerson = Utils.castView(view, R.id.set_person, "field 'setPerson'", ImageView.class);
    setPersonView = view;
    // The debouncing listener ignores taps that come in quick succession, so a double tap starts
    // one screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.set();
      }
    });
    view = Utils.findRequiredView(source, R.id.head_person, "field 'headPerson' and method 'updateHead'");
    target.headPerson = Utils.castView(view, R.id.head_person, "field 'headPerson'", CircleView.class);
    headPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateHead();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_person, "field 'messagePerson' and method 'message'");
    target.messagePerson = Utils.castView(view, R.id.message_person, "field 'messagePerson'", LinearLayout.class);
    messagePersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.message();
      }
    });
    view = Utils.findRequiredView(source, R.id.faq_person, "field 'faqPerson' and method 'faq'");
    target.faqPerson = Utils.castView(view, R.id.faq_person, "field 'faqPerson'", LinearLayout.class);
    faqPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.faq();
      }
    });
    view = Utils.findRequiredView(source, R.id.feed_person, "field 'feedPerson' and method 'feed'");
    target.feedPerson = Utils.castView(view, R.id.feed_person, "field 'feedPerson'", LinearLayout.class);
    feedPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.feed();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_person, "field 'aboutPerson' and method 'about'");
    target.aboutPerson = Utils.castView(view, R.id.about_person, "field 'aboutPerson'", LinearLayout.class);
    aboutPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.about();
      }
    });
    // top only receives showUser's background, so it is bound as a plain View with no listener and
    // needs no reference here.
    target.top = Utils.findRequiredView(source, R.id.top, "field 'top'");
    view = Utils.findRequiredView(source, R.id.name, "field 'name' and method 'name'");
    target.name = Utils.castView(view, R.id.name, "field 'name'", TextView.class);
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.name();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local because the field is nulled first; that makes a second unbind throw, while
    // the fragment's fields can still be cleared through the local.
    PersonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these lets PersonFragment's null checks on name and top see that its views are gone.
    target.setPerson = null;
    target.headPerson = null;
    target.messagePerson = null;
    target.faqPerson = null;
    target.feedPerson = null;
    target.aboutPerson = null;
    target.top = null;
    target.name = null;

    // Detaching the listeners stops these views from calling back into the released fragment.
    setPersonView.setOnClickListener(null);
    setPersonView = null;
    headPersonView.setOnClickListener(null);
    headPersonView = null;
    messagePersonView.setOnClickListener(null);
    messagePersonView = null;
    faqPersonView.setOnClickListener(null);
    faqPersonView = null;
    feedPersonView.setOnClickListener(null);
    feedPersonView = null;
    aboutPersonView.setOnClickListener(null);
    aboutPersonView = null;
    nameView.setOnClickListener(null);
    nameView = null;
  }
}
