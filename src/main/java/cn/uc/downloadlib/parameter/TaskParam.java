package cn.uc.downloadlib.parameter;

import android.os.Looper;

import cn.uc.downloadlib.listener.ITaskStateEvent;

/**
 * 创建任务的参数
 */
public class TaskParam {

    /**
     * @param fileName 设置的文件名
     * @param filePath 任务保存的文件路径（带文件名）
     * @param url 要连接的服务器地址
     * @param cookie 下载资源所带的Cookie
     * @param refUrl 连接服务器的原页面地址
     * @param user 连接服务器的用户名
     * @param pass 连接服务器的密码
     * @param userAgent 连接服务器的用户代理
     * @param creMode 已存在任务是否重新创建
     * @param seqId 任务序列号（由用户指定，用于查找任务）
     * @param ext 嗅探可能带的用户名、密码、资源id、下载文件缓存路径
     */
    public TaskParam(String fileName, String filePath, String url, String cookie, String refUrl,
                     String user, String pass, String userAgent, int creMode, int seqId,
                     TaskParamExtra ext) {
        // This constructor leaves mTaskStateEvent null, so no state callback exists unless
        // setTaskStateEvent is called later.
        this.mFileName = fileName;
        this.mFilePath = filePath;
        this.mUrl = url;
        this.mCookie = cookie;
        this.mRefUrl = refUrl;
        this.mUser = user;
        this.mPass = pass;
        this.mUserAgent = userAgent;
        this.mCreateMode = creMode;
        this.mSeqId = seqId;
        this.mExtra = ext;
    }

    /**
     * @param fileName 设置的文件名
     * @param filePath 任务保存的文件路径（带文件名）
     * @param url 要连接的服务器地址
     * @param cookie 下载资源所带的Cookie
     * @param refUrl 连接服务器的原页面地址
     * @param user 连接服务器的用户名
     * @param pass 连接服务器的密码
     * @param userAgent 连接服务器的用户代理
     * @param creMode 已存在任务是否重新创建
     * @param seqId 任务序列号（由用户指定，用于查找任务）
     * @param taskStateEvent 任务状态变化的结果将会通过这里回调
     * @param ext 嗅探可能带的用户名、密码、资源id、下载文件缓存路径
     */
    public TaskParam(String fileName, String filePath, String url, String cookie, String refUrl,
                     String user, String pass, String userAgent, int creMode, int seqId,
                     ITaskStateEvent taskStateEvent, TaskParamExtra ext) {
        // mHost, mDownloadCfgFileType and mFileIOLooper are set by neither constructor and stay
        // null until their setters run.
        this.mFileName = fileName;
        this.mFilePath = filePath;
        this.mUrl = url;
        this.mCookie = cookie;
        this.mRefUrl = refUrl;
        this.mUser = user;
        this.mPass = pass;
        this.mUserAgent = userAgent;
        this.mCreateMode = creMode;
        this.mSeqId = seqId;
        this.mTaskStateEvent = taskStateEvent;
        this.mExtra = ext;
    }

    /**
     * Object fields start null, and mCreateMode and mSeqId start at 0, so 0 is the seqId of a
     * param whose seqId was never set.
     */
    public TaskParam(){

    }


    // 设置的文件名
    public String mFileName;

    // 任务保存的文件路径
    public String mFilePath;

    // 要连接的服务器地址
    public String mUrl;

    // 下载资源时所带的Cookie
    public String mCookie;

    // 连接服务器的原页面
    public String mRefUrl;

    // 连接服务器的用户名
    public String mUser;

    // 连接服务器的密码
    public String mPass;

    // 连接服务器的用户代理
    public String mUserAgent;

    // 资源所在的服务器地址
    public String mHost;

    // 任务配置文件的型号(正常的和嗅探播放器用的)
    public Constant.DownloadCfgFileType mDownloadCfgFileType;

    // 已存在任务是否重新创建
    public int mCreateMode;

    // 任务序列号（由用户指定，用于查找任务）
    public int mSeqId;

    // 任务状态变化的值将会通过这里回调
    public ITaskStateEvent mTaskStateEvent;

    // 文件操作实例化所在的looper
    public Looper mFileIOLooper;

    // 嗅探中资源可能带的参数
    public TaskParamExtra mExtra;

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setCookie(String cookie) {
        this.mCookie = cookie;
    }

    /**
     * The parameter has the same name as the field, so the explicit this. is what makes the
     * assignment reach the field.
     */
    public void setRefUrl(String mRefUrl) {
        this.mRefUrl = mRefUrl;
    }

    public void setUser(String mUser) {
        this.mUser = mUser;
    }

    public void setPass(String mPass) {
        this.mPass = mPass;
    }

    public void setUserAgent(String mUserAgent) {
        this.mUserAgent = mUserAgent;
    }

    public void setHost(String host) {
        this.mHost = host;
    }

    public void setDownloadCfgFileType(Constant.DownloadCfgFileType downloadCfgFileType) {
        this.mDownloadCfgFileType = downloadCfgFileType;
    }

    public void setCreateMode(int createMode) {
        this.mCreateMode = createMode;
    }

    /**
     * Nothing here checks seqId for uniqueness or sign.
     */
    public void setSeqId(int seqId) {
        this.mSeqId = seqId;
    }

    public void setTaskStateEvent(ITaskStateEvent taskStateEvent) {
        this.mTaskStateEvent = taskStateEvent;
    }

    /**
     * Setters only overwrite the field with no validation, so null or out-of-range values pass
     * through unchanged.
     */
    public void setFileIOLooper(Looper fileIOLooper) {
        this.mFileIOLooper = fileIOLooper;
    }

    public void setParamExtra(TaskParamExtra extra) {
        this.mExtra = extra;
    }

}
