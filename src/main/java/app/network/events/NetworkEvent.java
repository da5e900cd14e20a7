/*
 * Connection and loss events for mobile-data and Wi-Fi links.
 */
package app.network.events;

/**
 * 网络状态定义
 */
public enum NetworkEvent {
    NET_GPRS_LOST,
    NET_GPRS_CONN,
    NET_WIFI_LOST,
    NET_WIFI_CONN,
}
