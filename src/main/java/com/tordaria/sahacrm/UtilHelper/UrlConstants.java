/*
 * Builds the full endpoint addresses for the app's server calls by joining one base address with a
 * fixed script name per operation. Every field is resolved once, when the class is first
 * initialized, so callers just read the finished strings.
 */
package com.tordaria.sahacrm.UtilHelper;

public class UrlConstants {

    /**
     * Read from the "sahacrm.root_url" system property, falling back to the built-in default. Each
     * endpoint appends its script name with no separator, so an override must end in "/": a base
     * ending "app_new" plus "reg.php" would give "app_newreg.php". Because this value is not a
     * compile-time constant, the fields below are not inlined, and the property must be set before
     * this class is first used.
     */
    private static final String ROOT_URL = System.getProperty("sahacrm.root_url", "https://service-portal.example/srvs_new_x/app_new/");



    /**
     * Account endpoints (registration, verification, password and OTP) come first and share the
     * same base.
     */
    public static final String URL_REGISTRATION = ROOT_URL+"reg.php";
    public static final String URL_VERIFY = ROOT_URL+"verify.php";
    public static final String URL_CHANGE_PASSWORD = ROOT_URL+"chng_pass.php";
    public static final String URL_FORGET_PASSWORD = ROOT_URL+"forgot_password.php";
    public static final String URL_OTP_RESEND = ROOT_URL+"resend_otp.php";
    public static final String URL_CUSTOMER_SPINNER_DATA = ROOT_URL+"cat.php";
    public static final String URL_ADD_NEW_CUSTOMER = ROOT_URL+"cust_reg_dlr.php";
    /**
     * Call-list endpoints follow, several with both a plain and a "_new" script variant.
     */
    public static final String URL_DEALER_CALL_LIST = ROOT_URL+"docket_call_list.php";
    public static final String URL_DONE_CALL_LIST = ROOT_URL+"done_call_list.php";
    public static final String URL_NEW_DONE_CALL_LIST = ROOT_URL+"done_call_list_new.php";
    public static final String URL_PENDING_CALL_LIST = ROOT_URL+"pending_call_list.php";
    public static final String URL_NEW_PENDING_CALL_LIST = ROOT_URL+"pending_call_list_new.php";
    public static final String URL_CALL_LIST = ROOT_URL+"allocated_call_list.php";
    public static final String URL_NEW_ALLOCATED_CALL_LIST = ROOT_URL+"allocated_call_list_new.php";
    public static final String URL_CALL_DONE = ROOT_URL+"done_by_tech.php";
    public static final String URL_PENDING = ROOT_URL+"pending.php";
    public static final String URL_SUBMIT_DOCKET_CALL = ROOT_URL+"docket_calls.php";
    public static final String URL_HOME = ROOT_URL+"home.php";
    public static final String URL_PRODUCT_DETAILS_UPDATE = ROOT_URL+"call_det_update.php";
    public static final String URL_ADMIN_CALL_LIST = ROOT_URL+"docket_call_list_admin.php";
    public static final String URL_NEW_ADMIN_CALL_LIST = ROOT_URL+"docket_call_list_admin_new.php";
    public static final String URL_CHECK_PASSWORD = ROOT_URL+"chk_pass.php";
    public static final String URL_TRACKING = ROOT_URL+"tracking.php";
    public static final String URL_UPDATE_VIEW_STAT = ROOT_URL+"update_call_vstat.php";
    public static final String URL_SHOW_DONE_DETAILS = ROOT_URL+"show_data_agnst_call_id.php";
    public static final String URL_UPDATE_DEVICE_ID = ROOT_URL+"update_device_id.php";
    public static final String URL_DEALER_REGISTRATION = ROOT_URL+"dlrs.php";
    public static final String URL_PARTS_LIST = ROOT_URL+"tech_assign_part_list.php";
    public static final String URL_PARTS_RECEIVE = ROOT_URL+"part_recv_tech.php";
    public static final String URL_CUSTOMER_PRODUCT_LIST = ROOT_URL+"cust_wise_prod_list.php";
    public static final String URL_UPDATE_VERIFY_STAT = ROOT_URL+"update_vstat.php";
    public static final String URL_DEALER_SUB_INFO = ROOT_URL+"dlrusr.php";
    public static final String URL_DEALER_CALL_DOCKET = ROOT_URL+"docket_calls_dlr.php";
    /**
     * Built like every other endpoint, so it reaches whatever base address was resolved above.
     */
    public static final String URL_CHECK_SERVER = ROOT_URL+"chk_server.php";


}
