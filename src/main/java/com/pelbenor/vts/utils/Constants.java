/*
 * Holds app-wide constants as interface fields, which are implicitly public, static and final. The
 * file groups feature bit values, chart and alert thresholds, vehicle status labels, and REST
 * endpoint URLs. It also has request parameter names, expected response strings, and intent extra
 * and action keys. MyFirebaseMessagingService uses intent_NOTIFICATION as the extra key on its
 * DashboardActivity intent.
 */
package com.pelbenor.vts.utils;

public interface Constants {


	String APPNAME = "sampleapp";
	int yMax = 100;
	int POWSER_CUT_MINUTES = 240;
	int LOW_BATTERY_HOURS = 21600;

	/**
	 * 32, 512 and 2048 are distinct powers of two (bits 5, 9 and 11), so each occupies its own bit
	 * and none overlaps another.
	 */
	int FUEL_ENABLED = 32;
	 /**
	  * A nested enum in an interface is implicitly static, so it can be used as Constants.TYPE
	  * without an instance.
	  */
	 enum TYPE {
		ODO, IGNI, IDLE, WAITING,FUEL,FUELLINE,DAILY_SUMMARY,TEMPERATURE
	}
	int FUEL_THEFT_ENABLED = 2048;
	 int TEMPERATURE_ENABLED = 512;
	 /**
	  * Status labels are plain display strings; any comparison against server data is case- and
	  * hyphen-sensitive, as in "In-Active".
	  */
	 String VEHICLE_STATUS_RUNNING = "Running";
	 String VEHICLE_STATUS_IDLE = "Idle";
	 String VEHICLE_STATUS_NO_GPS = "No GPS";
	 String VEHICLE_STATUS_IN_ACTIVE = "In-Active";

	/**
	 * Every endpoint begins with the same prefix as BASE_URL. Entries ending in "?" are ready for
	 * a query string to follow, and those ending in "/" for a path segment.
	 */
	String LOGIN_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/account/";
	String DOWNLOAD_LOGO_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/download/";
	String VEHICLE_SUMMARY_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/vehicles/";
	String LIVE_TRACKING_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/livetrack/";
	String MAP_HISTORY_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/mapHistory?";
	
	String FORGOT_PASSWORD_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/forgotPasswordOtp/";

	String RESET_PASSWORD_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/forgotPasswordUpdate/";

	String VERIFY_OTP_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/forgotPasswordOtpVerify/";

	String BASE_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/";
	/**
	 * Holds exactly the same string as BASE_URL.
	 */
	String BASE_URL_ADMIN = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/";
	String VEHICLE_LOCK_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/lockvehicle?";
	String VEHICLE_UNLOCK_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/unlockvehicle?";

	String STOP_VEHICLE_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/stopvehicle/";

	String REPORT_TRACKING_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/getTrackingUrl?";
	
	String ALERTS_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/alerts?";
	
	String  VEHICLE_ALERT_SAVE = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/saveVehicleAlert?";

	String ADDRESS_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/getAddress/";

	String GET_ALERTS_DETAILS_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/getAlertDetails?";

	String REPORT_HISTORY_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/reportHistory?";
	String REPORT_FUEL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/reportFuelDaily?";
	String DAILY_FUEL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/fuelDetailsData/";
	String TEMPERATURE_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/getTempReport/";

	
	String VEHICLE_FCM_REGISTER = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/registerUser?";

	String VEHICLE_REACH_TO_US_URL = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/reachus?";
	String DEREGISTER_USER = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/deregisterUser?";

	String GET_CHILD_LIST = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/getChildAccountsDetails/";
	String ADD_CHILD_LIST = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/createNewAccount/";
	String EDIT_CHILD_LIST = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/editAccount/";

	String GET_CHILD_ACCOUNTS = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/getChildAccountDevices/";
	String GET_MIS_IMMIDIATE = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/getImmediateChildAccounts/";
	String TRANSFER_MIS_ACCOUNT = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/transferSingleDevice/";
	String DRIVE_SUMMARY = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/getDriveDetails?";
	// URLs for MIS certificate
	String GET_MIS_LIST = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/getListMisCertificateAIS140/";
	String GET_MIS_DETAILS = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/getMisCertificateAIS140Details/";
	String GET_MIS_CERTIFICATE = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/viewMisCertificateAIS140/";
	String ADD_MIS_CERTIFICATE = "http://203.0.113.10/mobile_v2_ec_apps/api/v3/setMisCertificateAIS140Details/";
	String GETNOTIFICATION="http://203.0.113.10/mobile_v2_ec_apps/api/v3/getNotifications/";
	String DELETENOTIFICATION="http://203.0.113.10/mobile_v2_ec_apps/api/v3/deleteNotifications/";
	
	String SET_DRIVER_DETAILS="http://203.0.113.10/mobile_v2_ec_apps/api/v3/setDriverDetails/";
	String GET_DRIVER_DETAILS="http://203.0.113.10/mobile_v2_ec_apps/api/v3/getDriverDetails/";
	String GETDRIVERDETAILSIMEI="http://203.0.113.10/mobile_v2_ec_apps/api/v3/getDriverDetailsForImei/";
	// Constants Parameter
	String userName = "userName";
	String password = "password";
	 /**
	  * Two spellings are kept because the comparison values differ only in case, "success" and
	  * "Success".
	  */
	 String API_KEY_SUCCESS = "success";
	 String API_KEY_SUCCESS_1 = "Success";
	String API_KEY_YES = "YES";
	String API_KEY_NO = "NO";
	String API_KEY_MULTIACCOUNT = "multipleAccounts";
	String API_KEY_MAX_OTP = "MAX_OTP_ATTEMPTS";
	String API_KEY_INVALID = "invalidAcc";
	String API_KEY_INVALID_LENGTH_PASS = "PasswordInvalidLength";
	String API_KEY_ACCDISABLED = "accountDisabled";
	String intent_alertresponse = "alertresponse";

	String intent_VehicleData = "VehicleData";
 /**
  * MyFirebaseMessagingService puts this key as a boolean true extra on the DashboardActivity
  * intent.
  */
 String intent_NOTIFICATION = "NOTIFICATION";

	// push notifications
	String PUSHNOTIFICATION_TYPE_GENERAL_PUSH = "GENERAL_PUSH";

	String INTENT_ACTION_RELOAD = "RELOAD";
}
