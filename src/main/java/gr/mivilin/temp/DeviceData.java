/*
 * Holds device details that Gson serializes into the login request, using each SerializedName key
 * as the JSON field name.
 */
package gr.mivilin.temp;

import com.google.gson.annotations.SerializedName;

public class DeviceData {
    @SerializedName("LastKnownApplicationVersion")
    private String applicationVersion;
    @SerializedName("LastKnownOSVersion")
    private String osVersion;
    @SerializedName("DeviceID")
    private String deviceID;
    @SerializedName("Description")
    private String deviceName;

    public DeviceData(String applicationVersion, String osVersion, String deviceID, String deviceName) {
        this.applicationVersion = applicationVersion;
        // The stored OS version gets a prefix, so a release of 13 is sent as Android 13.
        this.osVersion = "Android " + osVersion;
        this.deviceID = deviceID;
        this.deviceName = deviceName;
    }
}
