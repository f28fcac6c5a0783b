package jp.co.imobile.sdkads.android;

/**
 * Stand-in for the i-mobile ad SDK's failure reasons; with no ad network here, the only one given.
 */
public enum FailNotificationReason {
    NETWORK_NOT_READY
}
