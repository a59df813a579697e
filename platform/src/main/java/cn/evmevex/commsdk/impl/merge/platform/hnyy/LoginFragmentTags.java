/*
 * Groups the tag strings the login fragments are switched by; the fields are implicitly public
 * static final constants, and SOURCE retention keeps the annotation out of compiled classes.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LoginFragmentTags {
    String phoneLoginFragmentTag = "UserPhoneLoginFragment";
    String accountLoginFragmentTag = "UserAccountLoginFragment";
    String registerFragmentTag = "UserRegisterFragment";
    String retrievePwdFragmentTag = "UserRetrievePwdFragment";
    String phoneLoginSetPwdFragmentTag = "UserPhoneLoginSetpwdFragment";
    String switchAccountFragmentTag = "UserSwitchAccountLoginFragment";
}
