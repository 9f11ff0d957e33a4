/*
 * Stand-in for pl.tajchert.nammu.PermissionCallback (Nammu runtime-permission library, not served by any
 * registry): told whether the permissions of one askForPermission call were granted.
 */
package pl.tajchert.nammu;

public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
