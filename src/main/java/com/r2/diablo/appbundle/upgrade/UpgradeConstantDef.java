/*
 * Names the strings the upgrade module exchanges between components. Notify holds notification
 * names, Msg holds message names sent through MsgBrokerFacade or IpcMsgBroker, and Key holds entry
 * keys such as the one under which UpgradeFacade puts and reads the UpgradeInfo parcelable.
 */
package com.r2.diablo.appbundle.upgrade;

public interface UpgradeConstantDef {
    interface Notify {
        String UPGRADE_POPUP_CHANGED = "upgrade_popup_changed";
        String UPGRADE_DOWNLOAD_PREPARE = "upgrade_download_prepare";
        String UPGRADE_DOWNLOAD_PROGRESS_CHANGED = "upgrade_download_progress_changed";
        String UPGRADE_DOWNLOAD_COMPLETE = "upgrade_download_complete";

        // bundle is a network state
        String UPGRADE_NETWORK_STATE_CHANGED = "upgrade_network_state_changed";

        String NEW_APP_UPGRADE = "new_app_upgrade";
    }

    interface Msg {
        /**
         * The string value, not the constant name, is what is sent, and here the two differ.
         */
        String CORE_CHECK_UPGRADE_INFO = "core_check_app_upgrade";
        String CHECK_NEW_DYNAMIC_UPDATE_VERSION = "check_new_dynamic_update_version";
        String TEST_DOWNLOAD_DYNAMIC_UPDATE_VERSION = "test_download_dynamic_update_version";
        String CORE_GET_UPGRADE_INFO = "core_get_upgrade_info";
        String CORE_START_DOWNLOAD_UPGRADE = "core_start_download_upgrade";
        String CORE_MANUAL_DOWNLOAD_UPGRADE = "core_manual_start_download_upgrade";
        String CORE_MANUAL_START_INSTALL_UPGRADE = "core_manual_start_install_upgrade";
        /**
         * Also differs from its constant name: the value has no core_ prefix.
         */
        String CORE_START_TIMER_CHECK_UPGRADE = "start_timer_check_upgrade";
        String CHECK_AFU_UPGRADE_NOTIFY = "check_afu_upgrade_notify";

        String CHECK_AFU_DYNAMIC_UPDATE_MESSAGE = "check_afu_dynamic_update_message";
        String CHECK_POPUP_UPGRADE = "check_popup_upgrade";
        String SHOW_TOAST_MESSAGE = "show_toast_message";
    }

    interface Key {
        /**
         * UpgradeFacade puts UpgradeInfo into request Bundles under this key and reads it back
         * from reply Bundles.
         */
        String UPGRADE_INFO = "upgrade_info";
        String UPGRADE_DOWNLOAD_PROGRESS = "upgrade_download_progress";
        String UPGRADE_ID = "upgrade_id";
        String LAST_UPGRADE_INFO = "last_upgrade_info";
        String AFU_COMPLETED_UPGRADE_INFO = "last_upgrade_info";
        String LAST_APP_VERSION = "last_app_ver";
        String LAST_CHECK_AFU_VERSION = "last_check_afu_ver";
    }
}
