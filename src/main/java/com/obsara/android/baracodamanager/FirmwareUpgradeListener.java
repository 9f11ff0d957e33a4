package com.obsara.android.baracodamanager;

/**
 * Callback interface for firmware upgrade progress.
 */
public interface FirmwareUpgradeListener {

    /**
     * Reports the progress of the firmware upgrade.
     */
    public void upgradeProgress(int progress);
}
