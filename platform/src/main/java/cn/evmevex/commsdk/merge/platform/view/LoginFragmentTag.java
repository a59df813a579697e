/*
 * Defines the tag strings that name each login page; YYXXLoginActivity switches on them, and the
 * fragment manager registers pages under them.
 */
package cn.evmevex.commsdk.merge.platform.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With SOURCE retention the annotation is dropped when compiling, and only its constants remain.
 */
@Retention(RetentionPolicy.SOURCE
)
public @interface LoginFragmentTag {
    String PAGE_ACCOUNT_LOGIN = "UserAccountLoginFragment";
    String PAGE_PHONE_LOGIN = "UserPhoneLoginFragment";
    String PAGE_POHONE_SET_PASSWORD = "UserPhoneLoginSetpwdFragment";
    String PAGE_ACCOUNT_REGISTER = "UserRegisterFragment";
    String PAGE_RETRIEVE_PASSWORD = "UserRetrievePwdFragment";
    String PAGE_SWITCH_ACCOUNT_LOGIN = "UserSwitchAccountLoginFragment";
    String PAGE_PHONE_REGISTER_WITH_PASSWORD= "UserPhoneRegisterWithPasswordFragment";

}
