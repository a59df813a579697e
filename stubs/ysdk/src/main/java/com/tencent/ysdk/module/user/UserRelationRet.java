// Stand-in for the Tencent YSDK service (sign-in, billing, anti-addiction), which cannot be had here.
package com.tencent.ysdk.module.user;

/** A friends/relation answer; the stand-in never sends one. */
public class UserRelationRet {
}
