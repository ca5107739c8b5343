/*
 * Butter Knife binding for ForceLoginFragment. The constructor looks up each @BindView id in the
 * inflated layout and assigns the fragment's fields, and unbind nulls the same twelve fields so
 * the fragment no longer holds its views. ForceLoginFragment gets this binding from
 * ButterKnife.bind in onCreateView and calls unbind in onDestroyView.
 */
package com.bravano.vvportal.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;

public class ForceLoginFragment_ViewBinding implements Unbinder {
  private ForceLoginFragment target;

  public ForceLoginFragment_ViewBinding(ForceLoginFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the layout has no such view.
    target.groupPro = Utils.findRequiredView(source, R.id.group_pro, "field 'groupPro'");
    // The AsType lookups also cast the view, and throw if it is not of the given class.
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'loginButton'", Button.class);
    target.phoneLoginGroup = Utils.findRequiredView(source, R.id.group_login_phone, "field 'phoneLoginGroup'");
    target.accountInput = Utils.findRequiredViewAsType(source, R.id.et_login_account, "field 'accountInput'", EditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.et_login_password, "field 'passwordInput'", EditText.class);
    target.qqButton = Utils.findRequiredViewAsType(source, R.id.btn_login_qq, "field 'qqButton'", Button.class);
    target.weChatButton = Utils.findRequiredViewAsType(source, R.id.btn_login_wechat, "field 'weChatButton'", Button.class);
    target.thirdLoginGroup = Utils.findRequiredView(source, R.id.group_login_third, "field 'thirdLoginGroup'");
    target.btnBind = Utils.findRequiredView(source, R.id.btn_login_bind, "field 'btnBind'");
    target.registerButton = Utils.findRequiredViewAsType(source, R.id.btn_login_register, "field 'registerButton'", Button.class);
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.iv_login_cover, "field 'coverImage'", NetworkImageView.class);
    target.btnCancel = Utils.findRequiredView(source, R.id.btn_login_cancel, "field 'btnCancel'");
  }

  @Override
  public void unbind() {
    ForceLoginFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupPro = null;
    target.loginButton = null;
    target.phoneLoginGroup = null;
    target.accountInput = null;
    target.passwordInput = null;
    target.qqButton = null;
    target.weChatButton = null;
    target.thirdLoginGroup = null;
    target.btnBind = null;
    target.registerButton = null;
    target.coverImage = null;
    target.btnCancel = null;
  }
}
