// Stand-in for the maker's support library (cn.evmevex.support), which cannot be had:
// only the members the SDK calls.
package cn.evmevex.support.permission;

import java.util.List;

/** Result of a PermissionKit request. onProxyFinish comes last, after every request. */
public interface IPermissionCallback {

    /** Some permissions are granted; allGranted when none was denied. */
    void onGranted(List<String> permissionsGranted, boolean allGranted);

    /** Some permissions are denied; hasForeverDenied when one of them may not be asked again. */
    void onDenied(List<String> permissionsDenied, boolean hasForeverDenied);

    /** The request is over (also when everything was granted before). */
    void onProxyFinish();
}
