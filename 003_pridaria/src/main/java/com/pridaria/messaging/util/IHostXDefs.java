/*
 * Names the XML element and attribute tags, and the fixed attribute values, of the host
 * descriptor. HostList and HostElement inherit them by implementing this interface, and HostReader
 * refers to them by qualified name. The tag constants feed element and attribute lookups, while
 * the final group holds values compared against attributes, such as status "active" or host types
 * "trading" and "price".
 */
package com.pridaria.messaging.util;

public interface IHostXDefs
{
    public static final String CFX_HOSTS_TAG = "hosts";

    public static final String CFX_OPENTOKEN_TAG = "opentoken";

    public static final String CFX_HOST_TAG = "host";
    public static final String CFX_STREAM_TAG = "stream";

    public static final String CFX_STATIONS_TAG = "stations";
    public static final String CFX_STATION_TAG = "station";

    public static final String CFX_URLS_TAG = "urls";
    public static final String CFX_URL_TAG = "url";

    public static final String CFX_NAME_TAG = "name";
    public static final String CFX_STATUS_TAG = "status";
    public static final String CFX_INACTIVE_TEXT_TAG = "inactive_text";
    /**
     * Read from the root hosts element and parsed as a number to choose the descriptor class.
     */
    public static final String CFX_VERSION_TAG = "version";
    public static final String CFX_DOWNLOAD_URL_TAG = "downloadUrl";
    public static final String CFX_UPDATER_DESCRIPTOR_TAG = "updaterDescriptor";

    public static final String CFX_URL_STRING_TAG = "urlString";
    public static final String CFX_SECURE_TAG = "secure";
    public static final String CFX_PROTOCOL_TAG = "protocol";
    public static final String CFX_PARAMS_TAG = "params";
    public static final String CFX_SUB_ID = "subid";

    public static final String CFX_ID = "id";
    public static final String CFX_DESCRIPTION = "description";
    public static final String CFX_PIN = "pin";
    public static final String CFX_ERROR_CODE = "err_code";
    public static final String CFX_ERROR_MESSAGE = "err_message";

    public static final String CFX_TYPE_TAG = "type";
    /**
     * The constant's name differs from its tag text, "price_terminal", which is what
     * HostElement.getPriceChannelHostName reads.
     */
    public static final String CFX_PRICE_CHANNEL_TAG = "price_terminal";
    public static final String CFX_ACTIVE_TAG = "active";
    public static final String CFX_INACTIVE_TAG = "inactive";

    public static final String CFX_TCP_TAG = "tcp";
    public static final String CFX_HTTP_TAG = "http";
    public static final String CFX_TRUE_TAG = "true";
    public static final String CFX_FALSE_TAG = "false";
    public static final String CFX_GLOBAL = "global";
    /**
     * Host type values: HostDescV6 takes a "trading" host's price channel list and keeps only its
     * "price" hosts.
     */
    public static final String CFX_TRADING = "trading";
    public static final String CFX_PRICE = "price";
}
