package com.bravano.vvportal.fragment.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Tourism.aP5bva3.R;

public class ForceLoginFragment_ViewBinding implements Unbinder {
  private ForceLoginFragment target;

  public ForceLoginFragment_ViewBinding(ForceLoginFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the layout has no group_pro view.
    target.groupPro = Utils.findRequiredView(source, R.id.group_pro, "field 'groupPro'");
  }

  @Override
  public void unbind() {
    ForceLoginFragment target = this.target;
    // Calling unbind a second time throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupPro = null;
  }
}
