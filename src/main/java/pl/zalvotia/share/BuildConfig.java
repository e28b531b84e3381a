package pl.zalvotia.share;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.zalvotia.share";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.1";
  public static final String DEFAULT_URL_PREFIX = "https://location.server.example/";
  public static final int VERSION_CODE = 10001;
  public static final String DEFAULT_SETTING_SHOW_ADVANCED = "false";
  public static final String DEFAULT_SETTING_ALLOW_HTTP_SERVER = "false";
  public static final String RECV_TIMEOUT_MS = "3000";
  public static final String DEFAULT_POLLING_INTERVAL_MS = "1000";
  public static final String DEFAULT_SETTING_NOTIFICATION_AUTO_STOP_AUTO_CANCEL = "false";
  public static final String DEFAULT_SETTING_NOTIFICATION_AUTO_STOP_IS_ENABLED = "true";
  public static final String DEFAULT_SETTING_NOTIFICATION_NET_UNSTABLE_THRESHOLD_SEC = "60";
  public static final String DEFAULT_SETTING_NOTIFICATION_NET_UNSTABLE_IS_ENABLED = "false";
  public static final String DEFAULT_SETTING_NOTIFICATION_AUTO_STOP_VIBRATION = "SHORT";
  public static final String DEFAULT_SETTING_NOTIFICATION_NET_UNSTABLE_AUTO_CANCEL = "true";
  public static final String DEFAULT_SETTING_IGNORE_SSL_ERRORS = "false";
  public static final String DEFAULT_SETTING_NOTIFICATION_AUTO_STOP_NOTIFY = "false";
  public static final String DEFAULT_SETTING_NOTIFICATION_NET_UNSTABLE_NOTIFY = "false";
  public static final String DEFAULT_SETTING_NOTIFICATION_CONN_ERROR_AUTO_CANCEL = "true";
  public static final String DEFAULT_SETTING_NOTIFICATION_CONN_ERROR_IS_ENABLED = "true";
  public static final String DEFAULT_SETTING_NOTIFICATION_NET_UNSTABLE_VIBRATION = "NONE";
  public static final String DEFAULT_SETTING_NOTIFICATION_LOCK_LOST_NOTIFY = "true";
  public static final String DEFAULT_SETTING_NOTIFICATION_LOCK_LOST_AUTO_CANCEL = "true";
  public static final String DEFAULT_SERVER_HOST = "location.server.example";
  public static final String DEFAULT_SETTING_NOTIFICATION_CONN_ERROR_NOTIFY = "true";
  public static final String DEFAULT_SETTING_NOTIFICATION_LOCK_LOST_IS_ENABLED = "true";
  public static final String DEFAULT_SERVER_PORT = "8050";
  public static final String DEFAULT_SHARE_TIME_MIN = "30";
  public static final String DEFAULT_SETTING_NOTIFICATION_CONN_ERROR_VIBRATION = "THREE_SHORT";
  public static final String DEFAULT_SETTING_NOTIFICATION_LOCK_LOST_VIBRATION = "THREE_SHORT";
  public static final String BYE_BURST_SIZE = "3";
  public static final String DEFAULT_SETTING_VERIFY_SERVER_IDENTITY = "true";
  public static final String PING_INTERVAL_MS = "5000";
  public static final String DEFAULT_SETTING_AUTO_REFRESH_SERVER_IDENTITY = "true";
}
