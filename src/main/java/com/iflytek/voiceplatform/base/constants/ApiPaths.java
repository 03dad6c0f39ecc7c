package com.iflytek.voiceplatform.base.constants;

/**
 * 网络请求Api路径配置
 */
public class ApiPaths {

    /**
     * 声音列表查询
     */
    public static final String LIST_VOICES_PATH = "/uservoice/list";

    /**
     * 声音删除
     */
    public static final String DELETE_VOICE_PATH = "/uservoice/delete";

    /**
     * 用户剩余训练次数查询
     */
    public static final String USER_RIGHTS_PATH = "/user/rights";

    /**
     * 查询训练进度
     */
    public static final String TASK_DETAILS_PATH = "/train/taskdetails";

    /**
     * 上传音频文件
     */
    public static final String UPLOAD_WAV_PATH = "/train/uploadfile/wav";

    /**
     * 训练过程
     */
    public static final String TRAIN_PROCESS_PATH = "/train/process";

}
