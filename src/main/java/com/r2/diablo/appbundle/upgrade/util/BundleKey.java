/*
 * Defines the string keys that code uses to put values into and read values out of Android Bundle
 * objects, plus static typed getters for those values. Each getter that takes a default forwards
 * straight to BundleUtil, and each shorter overload fills in a fixed default (null, 0, 0f or
 * false) before forwarding, so every read ends in exactly one BundleUtil call. containsKey is the
 * only method here that checks for a null Bundle itself, returning false. The class keeps no state
 * beyond its constants. Several constants share one string value, so a writer and a reader using
 * different constant names still reach the same entry.
 */
package com.r2.diablo.appbundle.upgrade.util;

import android.os.Bundle;
import android.os.Parcelable;

import com.r2.diablo.arch.library.base.util.BundleUtil;

import java.io.Serializable;
import java.util.List;

/**
 * @Description BundleKey
 */
public class BundleKey {

    /**
     * Bundle entries are matched by the string value, not by the constant name. Renaming a
     * constant leaves stored data readable, but editing a string here means this code no longer
     * finds entries written under the old text by other code or earlier runs.
     */
    public static final String CHECK_WHITE_LIST = "check_white_list";
    public static final String BUNDLE_DATA = "bundle_data";
    public static final String BUNDLE_PACKAGE_NAME = "bundle_package_name";
    public static final String BUNDLE_FILENAME = "bundle_fileName";
    public static final String BUNDLE_APP_URL = "bundle_app_url";
    public static final String BUNDLE_APP_NAME = "app_name";
    /**
     * Holds the same string as RESULT further down, so both constants address one Bundle entry and
     * a write through either is visible through the other.
     */
    public static final String BUNDLE_RESULT = "result";
    public static final String BUNDLE_RESULT_ERROR_CODE = "errorCode";
    /**
     * "resultCode" is a separate entry from RESULT_CODE ("result_code") further down; the two are
     * not interchangeable.
     */
    public static final String BUNDLE_RESULT_CODE = "resultCode";
    public static final String BUNDLE_RESULT_FAILED_ERROR_CODE = "result_failed_error_code";
    public static final String BUNDLE_RESULT_FAILED_ERROR_MSG = "result_failed_error_msg";
    public static final String BUNDLE_RESULT_IS_UNINSTALL = "resultIsUninstall";
    public static final String BUNDLE_DOWNLOAD_GAME = "download_game";
    /**
     * The stored text is exactly "bundle_download_thrid_party_passed". Any code that builds this
     * key by hand instead of using the constant must match that spelling character for character.
     */
    public static final String BUNDLE_DOWNLOAD_THIRD_PARTY_PASSED = "bundle_download_thrid_party_passed";
    public static final String BUNDLE_DOWNLOAD_BIUBIU_BINDING_CHECK_PASSED = "bundle_download_biubiu_binding_check_passed";
    public static final String BUNDLE_KEY_BIZ = "biz_bundle";
    /**
     * Same string as STATE below, so BUNDLE_STATE and STATE read and write one shared entry.
     */
    public static final String BUNDLE_STATE = "state";
    public static final String BUNDLE_STATUS = "status";
    public static final String BUNDLE_SPLASH_INFO = "splash_info";
    public static final String BUNDLE_INSTALL_GAME = "installed_game_info";
    public static final String BUNDLE_PAGE_SPECIAL_NAME = "bundle_page_special_name";
    public static final String BUNDLE_PARAM_IS_SUCCESS = "bundle_param_is_success";
    public static final String BUNDLE_PARAM_IS_CANCEL = "bundle_param_is_cancel";
    /**
     * The value is "has_tolbar", not the constant's spelling. Lookups succeed only through this
     * constant or through that exact literal.
     */
    public static final String HAS_TOOLBAR = "has_tolbar";
    public static final String HAS_BACK_ICON = "has_back_icon";
    public static final String HAS_ANIMMATOR = "has_animmator";

    public static final String HIDE_TITLEBAR = "hide_titlebar";
    public static final String REQUEST = "request";
    public static final String RESPONSE = "response";
    public static final String BUNDLE_OUTSIDE_INTENT = "outsideIntent";
    public static final String BUNDLE_PKGBASE = "pkgbase";

    public static final String BUNDLE_IS_UPGRADE_SERVICE_RUNNING = "bundle_is_upgrade_service_running";
    public static final String BUNDLE_NEED_PROMOTE = "need_promote";
    public static final String BUNDLE_HANDLE_PROMOTE_SPLASH_FINISH = "handle_promote_splash_finish";
    public static final String BUNDLE_ARGS_STAT = "args_stat";

    public static final String BUNDLE_DOWNLOAD_RECORD = "download_record";
    public static final String BUNDLE_GAME_ID = "game_id";
    public static final String BUNDLE_ERROR_MESSAGE = "error_message";

    public static final String BUNDLE_BASE_USER_INFO = "base_info";
    public static final String BUNDLE_URI_LIST = "uriList";

    public static final String NOTIFICATION_ID = "_id";
    /**
     * Shares "bool" with the deprecated BOOL constant further down, so both refer to the same
     * entry.
     */
    public static final String BUNDLE_BOOL = "bool";
    public static final String BOARD_INFO_STR = "board_info_str";

    public static final String GAME = "game";
    @Deprecated
    public static final String BOARD_FID = "fid";
    @Deprecated
    public static final String TID = "tid";
    public static final String CONTENT_READ = "content_read";
    public static final String SPRING_FESTIVAL_ACTIVE_BTN_STATUS = "spring_festive_active_btn_status";

    public static final String CLIENT_ID = "client_id";
    public static final String PARAMS = "params";
    public static final String CALLBACK_ID = "callbackId";
    public static final String PAGE = "page";
    /**
     * "pageId" differs from PAGE_ID ("page_id") further down, so a value put under one is not
     * found under the other.
     */
    public static final String PAGEID = "pageId";
    public static final String METHOD = "method";
    public static final String TOOLBAR_MODE = "toolbar_mode";
    public static final String IMAGE_URL = "imageUrl";
    public static final String ACCOUNT_STATUS = "account_status";
    public static final String ACTION = "action";
    public static final String STATE = "state";
    public static final String NICKNAME = "nickname";
    public static final String SEX = "sex";

    public static final String MSG = "msg";
    public static final String PAGE_NAME = "page_name";
    public static final String TOP = "top";
    public static final String COUNT = "count";
    public static final String TYPE = "type";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String KEY = "key";

    public static final String KEY_BUNDLE_RELATIONSHIP_RESULT = "key_bundle_relationship_result";

    /**
     * Returns false for a null Bundle instead of dereferencing it, so optional arguments can be
     * probed without a separate null check. For a non-null Bundle it reports whether the key is
     * mapped, which is also true when the mapped value is null.
     */
    public static boolean containsKey(Bundle bundle, String key) {
        if (bundle != null) {
            return bundle.containsKey(key);
        }
        return false;
    }

    /**
     * Fixes defaultValue at null and delegates to the overload below. That overload is the single
     * path to BundleUtil for strings, and the deprecated getStringValue also ends up here.
     */
    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, null);
    }

    /**
     * Unlike containsKey, this method makes no check on bundle or key; both are passed to
     * BundleUtil.getString exactly as given.
     */
    public static String getString(Bundle bundle, String key, String defaultValue) {
        return BundleUtil.getString(bundle, key, defaultValue);
    }

    /**
     * Passes the literal 0 as the default. A caller that must tell a stored 0 apart from an unset
     * key can test containsKey first, because the plain int result alone does not show which case
     * occurred.
     */
    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, 0);
    }

    /**
     * The one place int reads reach BundleUtil. The one-argument getInt and the deprecated
     * getIntValue both funnel into this call.
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        return BundleUtil.getInt(bundle, key, defaultValue);
    }

    public static long getLong(Bundle bundle, String key) {
        // The int literal 0 widens to 0L when it is passed as the long default, so this call
        // resolves to the long overload below and not to getInt.
        return getLong(bundle, key, 0);
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        // All long reads, including the deprecated getLongValue, pass through this call to
        // BundleUtil.getLong.
        return BundleUtil.getLong(bundle, key, defaultValue);
    }

    public static float getFloat(Bundle bundle, String key) {
        // The literal 0 widens to 0.0f as the float default, mirroring getInt and getLong.
        return getFloat(bundle, key, 0);
    }

    public static float getFloat(Bundle bundle, String key, float defaultValue) {
        // Float reads from getFloat and getFloatValue end here, with the caller's default passed
        // along unchanged.
        return BundleUtil.getFloat(bundle, key, defaultValue);
    }

    public static boolean getBoolean(Bundle bundle, String key) {
        // The default is false, so a missing flag and an explicit false look the same to callers
        // of this overload.
        return getBoolean(bundle, key, false);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        return BundleUtil.getBoolean(bundle, key, defaultValue);
    }

    /**
     * Unlike the primitive getters, this has no default-value form. The nested Bundle it yields
     * can be passed straight back into any getter in this class.
     */
    public static Bundle getBundle(Bundle bundle, String key) {
        return BundleUtil.getBundle(bundle, key);
    }

    /**
     * T is inferred from the assignment target at the call site, so one method serves every
     * Parcelable element type. This method itself performs no check that the stored elements match
     * T.
     */
    public static <T extends Parcelable> List<T> getParcelableList(Bundle bundle, String key) {
        return BundleUtil.getParcelableList(bundle, key);
    }

    /**
     * As with getParcelableList, the concrete type comes from the caller's target type, and the
     * value is taken from BundleUtil.getParcelable unchanged.
     */
    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
        return BundleUtil.getParcelable(bundle, key);
    }

    /**
     * Delegates to getSerializableValue rather than calling BundleUtil directly. Both names
     * therefore return the same value, and any change to the serializable path belongs in that one
     * method.
     */
    public static <T extends Serializable> T getSerializable(Bundle bundle, String key) {
        return getSerializableValue(bundle, key);
    }

    /**
     * Each deprecated *Value getter is an exact alias of the matching newer getter with its fixed
     * default (null here). Moving a caller over to getString changes nothing at run time.
     */
    @Deprecated
    public static String getStringValue(Bundle bundle, String key) {
        return getString(bundle, key);
    }

    @Deprecated
    public static int getIntValue(Bundle bundle, String key) {
        return getInt(bundle, key);
    }

    @Deprecated
    public static long getLongValue(Bundle bundle, String key) {
        return getLong(bundle, key);
    }

    @Deprecated
    public static float getFloatValue(Bundle bundle, String key) {
        return getFloat(bundle, key);
    }

    @Deprecated
    public static boolean getBooleanValue(Bundle bundle, String key) {
        return getBoolean(bundle, key);
    }

    /**
     * Not deprecated, unlike the other *Value getters. getSerializable routes through it, and it
     * is the only method here that calls BundleUtil.getSerializable.
     */
    public static <T extends Serializable> T getSerializableValue(Bundle bundle, String key) {
        return BundleUtil.getSerializable(bundle, key);
    }

    /**
     * 文章id
     */
    public static final String CONTENT_ID = "content_id";

    /**
     * 文章数据源
     */
    public static final String CONTENT_LIST = "content_list";

    /**
     * 文章数据源 list String类型
     */
    public static final String CONTENT_LIST_STR = "content_list_str";

    public static final String CONTENT_POST = "content_post";

    /**
     * 搜索推荐数据源
     */
    public static final String RECOMMEND_KEYWORDS = "recommend_keywords";

    /**
     * 选中热词
     */
    public static final String RECOMMEND_KEYWORD = "recommend_keyword";

    public static final String SELECT_ALBUM_PICTURES = "select_album_pictures";

    /**
     * 文章基本信息
     */
    public static final String CONTENT_DETAIL = "content_detail";

    /**
     * 文章页播放器播放的url
     */
    public static final String VIDEO_URL = "video_url";

    public static final String VIDEO_MUTE = "videoMute";

    /**
     * The three *_UCID keys hold distinct strings, so the content author, the comment author and
     * the target user each occupy their own entry.
     */
    public static final String CONTENT_AUTHOR_UCID = "content_author_ucid";
    public static final String CONTENT_BG_COLOR = "content_bg_color";
    public static final String COMMENT_AUTHOR_UCID = "comment_author_ucid";
    /**
     * TARGET_UCID and PARAM_TARGET_UCID on the next line both equal "targetUcid", so either name
     * reaches the same value.
     */
    public static final String TARGET_UCID = "targetUcid";
    public static final String PARAM_TARGET_UCID = "targetUcid";
    public static final String ANSWER_ID = "answerId";
    public static final String PARAM_BUNDLE_GUILDINFO = "guildInfo";
    public static final String PARAM_BUNDLE_NEED_BIND_MOBILE = "needBindMobile";

    /**
     * extra bundle param
     */
    public final static String EXTRA_BUNDLE = "extra_bundle";
    public final static String PARAM_IS_EDIT_MODE = "param_is_edit_mode";
    public final static String FOR_RESULT = "forResult";
    public final static String GROUP_MEMBER = "groupMember";

    /**
     * The stored text is "back_drawabl_id". Only this constant or that exact literal will match
     * it.
     */
    public final static String BACK_DRAWABLE_ID = "back_drawabl_id";

    public final static String IS_FORCE_UPDATE = "is_force_update";

    public static final String HINT_TEXT = "hint_text";

    public static final String HAVE_SEEN = "have_seen";

    /**
     * Same string as BUNDLE_STAT_INFO further down, so the two constants are interchangeable for
     * reads and writes. STAT on the next line is a separate "stat" entry.
     */
    public static final String STAT_INFO = "stat_info";
    public static final String STAT = "stat";
    public static final String MARGIN_BOTTOM = "bottom_margin";

    /**
     * "content_id_read" is a different entry from both CONTENT_ID ("content_id") and CONTENT_READ
     * ("content_read"), so these three keys never collide.
     */
    public static final String CONTENT_READ_ID = "content_id_read";

    public static final String FILE_PATH = "filePath";
    public static final String RECOMMEND_KEYWORD_TEXT = "recommend_keyword_text";

    /**
     * 是否点赞
     */
    public static final String LIKED = "liked";
    public static final String UPLOAD_IMAGE = "upload_image";
    public static final String FROM_COLUMN = "from_column";
    public static final String QUERY_ID = "query_id";
    /**
     * 所在列表的位置
     */
    public static final String POSTION = "postion";
    public static final String NETWORK_STATE_CHANGE = "network_state_change";
    public static final String COMMENT_ID = "comment_id";
    public static final String HAS_BACK_MASK = "has_back_mask";
    public static final String MODULE_NAME = "module_name";
    public static final String COMPONENT_ID = "component_id";
    /**
     * The string is "tab_index", the same as TAB_INDEX further down, so an editor tab index and a
     * generic tab index written to one Bundle overwrite each other.
     */
    public static final String EDITOR_TAB_INDEX = "tab_index";
    public static final String REC_ID = "rec_id";
    public static final String POST_DATA = "post_data";
    public static final String PROJECT_ID = "project_id";
    public static final String TEMPLATE_ID = "template_id";
    public static final String IS_SELECTED = "is_selected";
    public static final String REPLY_TOTAL = "reply_total";
    public static final String COLUMN_ELEMENT_NAME = "column_element_name";
    public static final String COLUMN_POSITION = "column_position";
    public static final String CONTENT_TYPE = "content_type";

    /**
     * 加载更多提示
     */
    public static final String LOAD_NO_MORE_TIPS = "load_no_more_tips";

    public static final String CLOSE_PAGE_NAME = "close_page_name";

    /**
     * 编辑模式
     */
    public static final String EDIT_MODE = "edit_mode";

    public static final String INIT_TAB_ALIAS = "initTabAlias";

    /**
     * 搜索意图
     */
    public static final String SEARCH_INTENT = "search_intent";

    public static final String KEYWORD_PARCELABLE = "keyword_parcelable";
    public static final String SCENE_ID = "sceneId";
    /**
     * "page_id" is distinct from PAGEID ("pageId") above; code must use the same constant on both
     * the writing and the reading side.
     */
    public static final String PAGE_ID = "page_id";
    public static final String PULL_UP_EXTS = "pullUpExts";

    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_TAG = "category_tag";
    public static final String SUB_CATEGORY_TAG = "sub_category_tag";
    public static final String GAME_COMMENT_CATEGORY = "game_comment_category";
    public static final String GAME_COMMENT_SCORE_PREFER = "game_comment_prefer_score";
    public static final String USE_RECOMMEND_WORD = "use_recommend_word";

    public static final String KEYWORD = "keyword";
    public static final String TITLE = "title";

    public static final String SEARCH_INTENT_TYPE = "search_intent_type";

    /**
     * 跳转意图url
     */
    public static final String JUMP_INFO = "jump_info";

    public static final String JUMP_INFO_TITLE = "jump_info_title";

    public static final String JUMP_INFO_CALLBACK = "jump_info_callback";

    /**
     * The key text is the short "ut", unrelated to the constant name, so a search for the name
     * will not find literal uses of the key.
     */
    public final static String UT_ID = "ut";

    /**
     * spm
     */
    public final static String SPM_URL = "spm_url";

    public final static String CONTENT_LITE_TYPE = "content_lite_type";

    public final static String TOTAL_UNREAD_COUNT = "bx_total_unread_count";

    public final static String SHOW_RED_POINT = "bx_show_red_point";
    public final static String MSG_ID = "bx_msg_id";
    public final static String MSG_TYPE = "msg_type";
    public final static String MSG_CHANNEL = "bx_msg_channel";
    public final static String MSG_TIME = "bx_msg_time";

    public final static String TAG = "tag";
    public final static String KEYWORD_TYPE = "keyword_type";

    public final static String PULL_UP_URL = "pull_up_url";
    public final static String PULL_UP_SOURCE = "pullUpSource";
    public final static String PULL_UP_FROM_PKG = "pullUpFromPkg";
    public final static String SKIP_SPLASH = "skipSplash";

    public final static String OPT = "opt";
    public final static String FROM_PULL_UP = "from_pull_up";
    public final static String SWITCH_LOGIN = "switch_login";
    public final static String QUESTION_ID = "questionId";
    public final static String REPLY_ID = "replyId";

    /**
     * Short generic strings such as "id", "result" and "value" are shared by every feature that
     * uses them. Two pieces of code putting different data under one of these keys into the same
     * Bundle replace each other's value, because Bundle keeps one value per key. RESULT here also
     * equals BUNDLE_RESULT.
     */
    public final static String ID = "id";
    public final static String SID = "sid";
    public final static String RESULT = "result";
    public final static String TEXT = "text";
    public final static String VALUE = "value";
    public final static String CANCEL = "cancel";

    /**
     * "liveId" differs from CONVERSATION_LIVE_ID ("live_id") further down; the two constants
     * address separate entries.
     */
    public final static String LIVE_ID = "liveId";
    public final static String SHOW_USER_GUIDE = "show_user_guide";

    // 外部拉起时候界面标示
    public final static String OUTSIDE_PULL_UP = "outside_pull_up";
    public final static String NG_PRELOAD = "ng_preload";

    public static final String MAIN_PAGE = "main_page";

    /**
     * video_position
     */
    public static final String VIDEO_POSITION = "video_position";

    public static final String URL_LIST = "url_list";

    public static final String ORDER = "order";
    public static final String TAB = "tab";
    public static final String SHOW_GAME = "show_game";

    public static final String ANIM_TIMES_SP = "anim_times_sp";
    public static final String FROM_STAT_INFO_BUNDLE = "from_stat_info_bundle";
    public static final String LOCATION = "location";
    public static final String INDEX = "index";
    /**
     * Shares "code" with BUNDLE_CODE further down, so both constants refer to one entry.
     */
    public static final String CODE = "code";
    public static final String DOWNLOAD_FROM = "download_from";
    public static final String AEGIS_RESULT = "aegis_result";
    /**
     * KEY_GUILD_ID and GUILD_ID further down both equal "guildId", whereas KEY_GUILD_INFO uses
     * "guild_info" and PARAM_BUNDLE_GUILDINFO uses "guildInfo", so those two guild-info keys are
     * different entries.
     */
    public static final String KEY_GUILD_ID = "guildId";
    public static final String BIZ_ID = "bizId";
    public static final String KEY_GUILD_INFO = "guild_info";
    public static final String CONVERSATION_LIVE_ID = "live_id";

    public static final String CONVERSATION_SHOW_ALERT_LIVE_TIME = "key_group_show_alert_live_reserve_time";

    /**
     * "result_code" is separate from BUNDLE_RESULT_CODE ("resultCode") near the top, so a value
     * put under one is not returned through the other.
     */
    public static final String RESULT_CODE = "result_code";

    public static final String REQUEST_CODE = "request_code";

    public final static String FROM_MAIN_ACTIVITY = "from_main_activity";

    public final static String FROM_COLUMN_POSITION = "from_column_position";

    public final static String FROM = "from";

    public final static String FROM_APP_INTO_FOREGROUND = "from_app_into_foreground";

    public final static String DOWNLOAD_FROM_GAME_DETAIL = "download_from_game_detail";

    public static final String FROM_SOURCE = "from_source";

    public static final String PACKAGE_FROM = "packageFrom";

    public static final String GAME_VERSION = "gameVersion";
    public static final String ROOM_INVITE = "roomInvite";
    public static final String LIVE_PROGRAMME_HAS_PRE = "live_programme_has_pre";
    public static final String LIVE_PROGRAMME_HAS_NEXT = "live_programme_has_next";
    public static final String SERVICE_TICKET = "serviceTicket";

    public static final String CHANNEL_TYPE = "channel_type";

    public static final String KEY_GROUP_ACTIVITY_ID = "key_group_activity_id";
    public static final String GROUP_ACTIVITY_ITEM = "groupActivityItem";
    public static final String GROUP_ACTIVITY_ITEM_FULLSCREEN = "groupActivityItemFullScreen";

    public static final String RESEND_NEED_CLOSE_POST_DETAIL = "resend_need_close_post_detail";

    public static final String ACTIVE_IMAGE_URL = "active_status_url";
    public static final String CHANNEL_ID = "channel_id";

    public final static String GET_GIFT_TIME = "getGiftTime";
    /**
     * "gameId" is a different entry from BUNDLE_GAME_ID ("game_id"). Reading with the wrong one
     * gets the getter's default rather than the stored id.
     */
    public final static String GAME_ID = "gameId";

    public static final String ACTIVE_STATUS = "active_status";
    public static final String ACTIVE_VIDEO = "active_video";

    public static final String KEY_STARTUP_HAS_SHOW_VIDEO_GUIDE = "key_startup_has_show_video_guide";
    public static final String PAGE_TYPE = "pageType";
    public static final String FULLSCREEN = "fullscreen";
    public static final String DARK_STYLE = "dark_style";
    public static final String ACG_PAGE_TYPE = "acgPageType";
    public static final String RANK_ID = "rank_id";
    public static final String RANK_CATEGORY_TAG = "rank_category_tag";
    public static final String ENABLE_NESTED_SCROLL = "enable_nested_scroll";
    public static final String BTN_NAME = "btn_name";

    public static final String NO_ACTION_BTN = "no_action_btn";
    public static final String FROM_SPLASH = "from_splash";
    public static final String FROM_URL_SPLASH_CLICK = "from_url_splash_click";
    public static final String FROM_URL_JUMP = "from_url_jump";
    public static final String TARGET = "target";

    public static final String EXPIRED = "expired";

    public static final String PULL_INSTALL = "pull_install";

    public static final String TRANSFER_TO = "transfer_to";

    public static final String TOPIC_LIST = "topic_list";
    public static final String FORUM_CATEGORY_SELECTED = "forum_category_selected";
    public static final String FORUM_NEW_THREAD_COMMENT = "forum_new_thread_comment";
    public static final String FORUM_THREAD_COMMENT_DELETED = "forum_thread_comment_deleted";

    public static final String FOREGROUND = "foreground";
    public static final String SUCCESS = "success";
    public static final String MSG_STAT_MAP = "msg_stat_map";
    public static final String LOG_DATA_MAP = "log_data_map";
    public static final String FORUM_POSTS_DELETED_ID = "forum_posts_deleted_id";

    public static final String SOURCE = "source";
    public static final String URL_JUMP_URL = "url_jump_url";
    public static final String REC_ID_VAL = "rec_id_val";
    public static final String LIST = "list";
    public static final String GAME_ICON_URL = "game_icon_url";

    /**
     * 通过推送拉起
     */
    public static final String PUSH_MSG_TYPE = "push_msg_type";
    public static final String PUSH_MSG_MESSAGE = "push_msg_message";
    public static final String PUSH_MSG_DELAY_MESSAGE = "push_msg_delay_message";

    public static final String INTENT = "intent";
    // 垃圾文件通知栏提醒 显示大小
    public static final String GARBAGE_CLEAR_SIZE = "garbage_clear_size";
    public static final String SHOW_SHORTCUT_ONLY = "show_shortcut_only";

    public static final String TOPIC_NAME = "topic_name";
    public static final String PUBLISH_SOURCE = "publish_source";

    /**
     * PAGE_FROM is "page_from", while FROM_PAGE further down is "ac_page", so the two similarly
     * named constants do not share data.
     */
    public static final String PAGE_FROM = "page_from";
    public static final String GUILD_INFO_GET_INFO_BY_GUILD_ID = "guild_info_get_info_by_guild_id";
    public static final String GROUP_INFO = "groupInfo";
    public static final String STYLE_STATE_VIEW_TOP = "style_state_view_top";

    public static final String GROUP_ID = "groupId";

    public static final String SHOW_TYPE = "show_type";

    public final static String ROUTE = "route";
    public final static String OTHER_UCID = "other_ucid";
    public final static String ST_UCID = "st_ucid";
    public static final String COLLAPSE_APP_BAR = "collapse_app_bar";
    public final static String FROM_URL_INTERCEPT = "from_url_intercept";

    public final static String INDEX_INDEX = "index_index";

    public static final String ROOM_DETAIL = "roomDetail";
    public static final String ROOM_CONFIG = "roomConfig";
    public static final String URL_PIC = "urlPicture";
    public static final String GUILD_OPERATION_GUIDELINE = "guild_operation_guideline";
    public static final String CLOSE_SELF = "close_self";
    public static final String MIME_TYPE = "mime_type";
    public static final String VOTE_DETAIL = "vote_detail";
    public final static String UPGRADE_CANCELED = "upgrade_canceled";
    public final static String USER_LABEL_UPDATE = "user_label_update";
    public final static String SHOW_PUBLISH_BTN = "publish_btn";

    public static final String NAME = "name";
    public final static String USER_HOMEPAGE_INFO = "user_homepage_info";

    public final static String MESSAGE_BIZ_TYPE = "message_biz_type";

    /**
     * These keys, and the image-picker keys below, are static but not final. They are therefore
     * not compile-time constants: they cannot serve as switch case labels, and every use reads the
     * field's current value at run time.
     */
    public static String EXTRA_CONFIRM_BTN_TXT = "extra_confirm_btn_txt";
    public static String EXTRA_CHOICE_JUMP_CROP = "choice_jump_crop";

    //----图片选取-----
    public static String EXTRA_CALLER_HASH = "extra_caller_hash";
    public static String EXTRA_IMAGE_MAX_SIZE = "extra_imageMaxSize";
    public static String EXTRA_IMAGE_LIMIT_SIZE = "extra_image_limit_size";
    public static String EXTRA_IMAGE_SELECTED_LIST = "extra_imageSelectedList";
    public static String EXTRA_IMAGE_SELECTED_SHOW_SEQUENCE_MODE = "extra_imageShowSequence";
    public static String EXTRA_SUPPORT_GIF = "extra_support_gif";

    //看板详情
    public static final String BOARD_INFO = "board_info";
    //看板Id
    public static final String BOARD_ID = "board_id";

    /**
     * Same string as BOARD_INFO above, so showing board info and passing board details use one
     * shared Bundle entry.
     */
    public static final String SHOW_BOARD_INFO = "board_info";
    public static final String FOLLOW_GAME_ARRAY = "follow_game_array";

    public final static String CONTENT = "content";
    public final static String RANK_NAME = "rank_name";

    public static final String ROTATE = "rotate";
    public static final String VERSION = "version";
    public static final String EVENT_DATA = "event_data";
    public static final String EVENT_TYPE = "event_type";

    public static final String TAB_NAME = "tab_name";
    public static final String TAB_ID = "tab_id";
    public static final String TAB_TYPE = "tab_type";
    public static final String USER_ACTION = "user_action";

    /**
     * Shares "tab_index" with EDITOR_TAB_INDEX above.
     */
    public static final String TAB_INDEX = "tab_index";

    public static final String SORT_TYPE = "sort_type";
    public static final String SORT_ORDER = "sort_order";

    public final static String SCENE_CONTEXT = "scene_context";
    public final static String SCENE_CONTEXT_MAP_STR = "scene_context_map_str";

    public final static String ARGS = "args";
    public final static String API = "api";
    public final static String DATA = "data";

    public final static String UCID = "ucid";
    public final static String PKG_NAME = "pkgName";
    public final static String GAME_ID_LIST = "game_id_list";
    public final static String GAME_INFO = "gameInfo";
    public static final String EVENT_TASK_PAGE_NAME = "event_task_page_name";

    public final static String CLIENT_INFO = "client_info";

    public static final String GAME_NAME = "gameName";

    public static final String SETTING_VALUE = "setting_value";

    public static final String AD_MATERIAL = "ad_material";
    public static final String AD_POSITION = "ad_position";

    public static final String COMMENT = "comment";
    public static final String SUMMARY = "summary";
    //SPM
    public static final String SPM_PRE = "spm_pre";
    public static final String SPM_CNT = "spm_cnt";

    public static final String STAT_PAGE_VIEW = "stat_page_view";

    public static final String AEGIS_INFO = "aegis_info";

    //未读消息数
    public static final String UN_READ_COUNT = "un_read_count";

    public static final String CARD_NAME = "card_name";

    public static final String COLUMN_NAME = "column_name";

    public static final String TRANSITION_NAME = "transition_name";
    public static final String TRANSITION_SNAPSHOT = "transition_snapshot";

    public static final String TAB_TAG = "tabTag";

    public static final String MESSAGE_TYPE = "message_type";
    public final static String ATTITUDE_STATUS = "attitude_status";
    /**
     * The key text is "ac_page", unrelated to the constant name, so literal lookups must use that
     * exact string.
     */
    public static final String FROM_PAGE = "ac_page";

    public final static String BUNDLE_CMD = "bundle_cmd";

    public static final String BOARD_NAME = "board_name";
    @Deprecated
    public static final String BOOL = "bool";
    /**
     * Duplicates CODE's value "code", so getInt(bundle, BUNDLE_CODE) and getInt(bundle, CODE)
     * return the same entry.
     */
    public static final String BUNDLE_CODE = "code";
    /**
     * Equal to STAT_INFO, so this constant and STAT_INFO can be mixed freely between the writing
     * and the reading side.
     */
    public static final String BUNDLE_STAT_INFO = "stat_info";
    public static final String CHECK_RED_POINT = "bx_check_red_point";
    public static final String DETAIL = "detail";
    public static final String DURATION = "duration";
    public static final String EVALUATION_ID = "evaluation_id";
    @Deprecated
    public static final String FEED_ID = "feedid";
    public static final String FORUM_NEW_THEME = "forum_new_theme";
    /**
     * Same "guildId" string as KEY_GUILD_ID, so the two constants reach one value.
     */
    public static final String GUILD_ID = "guildId";
    public static final String HAS_PTR = "has_ptr";
    public static final String JSON_VALUE = "json_value";
    public static final String LEFT = "left";
    public static final String MESSAGE = "message";
    public static final String MSG_SCENE = "msg_scene";
    public static final String PARAM_STAT_A1 = "param_stat_a1";
    @Deprecated
    public static final String PID = "pid";
    /**
     * The stored text is "pullup_trace_id", written without the separator used in PULL_UP_URL's
     * value "pull_up_url", so pull-up keys do not share one naming pattern.
     */
    public static final String PULL_UP_TRACE_ID = "pullup_trace_id";
    public static final String QA_JUMP_TO_COMMENTS_ITEM = "jump_to_comments_item";
    public static final String QA_SHOW_KEYBOARD = "show_keyboard";
    public static final String ROOM_COUNT = "roomCount";
    public static final String ROOM_ID = "roomId";
    public static final String ROOM_NAME = "roomName";
    public static final String SNS_RELATIONSHIP_FOLLOW_USER_ADD = "sns_relationship_follow_user_add";
    public static final String SNS_RELATIONSHIP_FOLLOW_USER_CANCEL = "sns_relationship_follow_user_cancel";
    public static final String SNS_RELATIONSHIP_FOLLOW_USER_STATE_CHANGE = "sns_relationship_follow_user_state_change";
    public static final String SORT_PUBLISH_POST = "sort_publish_post";
    public static final String ST = "st";
    public static final String THUMB_URL = "thumb_url";
    public static final String TOGGLE_SWITCH = "toggle_switch";
    public static final String TOPIC_ID = "topic_id";
    public static final String TRANSPARENT = "transparent";
    public static final String TRIGGER_TIME = "triggerTime";
    public static final String URL_JUMP_INTENT = "url_jump_intent";
    public static final String URL_JUMP_STATE = "url_jump_state";
    public static final String USER_LABEL_RESULT = "user_label_result";
    /**
     * X and Y are single-letter keys "x" and "y". Any other code putting "x" or "y" into the same
     * Bundle replaces these values.
     */
    public static final String X = "x";
    public static final String Y = "y";
}
