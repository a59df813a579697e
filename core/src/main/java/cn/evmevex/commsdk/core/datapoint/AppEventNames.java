/*
 * Names the app lifecycle events reported as data points, covering startup, agreement and
 * permission choices, resource loading, login, game entry and role creation. SdkFacade sends
 * appLoginSuccess after a channel login returns code 1.
 */
package cn.evmevex.commsdk.core.datapoint;

public class AppEventNames {
    /**
     * When a name is passed to DataPointManager, it becomes both the pn field sent to the server
     * and the key of the stored "already reported" flag.
     */
    public static final String appInit = "app_init";
    public static final String appGrantedAgreement = "app_granted_agreement";

    // 拒绝隐私政策
    public static final String appDeniedAgreement = "app_denied_agreement";


    public static final String appGrantedPermission = "app_granted_permission";// 权限授权完成

    // 拒绝权限
    public static final String appDeniedPermission = "app_denied_permission";

    public static final String appLoadedResource = "app_loaded_resource";

    public static final String appShowLoginPage = "app_show_login_page";
    public static final String appLoginSuccess = "app_login_success";


    // 登录回调
    public static final String appLoginCallback = "app_login_callback";

    // 登录校验
    public static final String appLoginVerify = "app_login_verify";

    public static final String appEnterGame = "app_enter_game";

    public static final String appCreateRole = "app_create_role";

}
