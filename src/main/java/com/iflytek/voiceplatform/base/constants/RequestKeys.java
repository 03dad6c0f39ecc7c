/*
 * Names the JSON keys and HTTP header names used when building requests and reading responses.
 * Some keys are in camelCase and others in snake_case, following the form the server uses for each
 * field.
 */
package com.iflytek.voiceplatform.base.constants;

public interface RequestKeys {
    /**
     * 从服务器返回的字段名key请求参数统一命名为 lowerCamelCase
     */
    String ERROR_DESC = "errorDesc";
    String FILE_URL = "fileUrl";
    String TIME = "time";
    String SUCCESS = "success";
    String RESULT = "result";
    String CODE = "code";

    /**
     * 图片二进制数据
     */
    String IMAGE_DATA = "imageData";
    String APP_ID = "appId";
    String APP_KEY = "appKey";
    String USER_ID = "userId";
    /**
     * Same string as TOKEN_VALUE, so either constant gives the key "token".
     */
    String TOKEN_PARAM = "token";
    String TRAIN_MODE = "trainMode";
    String PKG_NAME = "pkgName";
    String PKG_SIGN = "pkgSign";
    String TYPE = "type";


    String PROCESS = "process";
    String BASE = "base";

    /**
     * 这些属性按照服务端统一使用snakecase
     */
    String RET_CODE = "ret_code";
    String RET_DESC = "ret_desc";

    /*接入方用户id*/
    String THIRD_USER_ID = "third_user_id";
    /*起始位置*/
    String OFFSET = "offset";
    /*查询数量*/
    String COUNT = "count";

    /**
     * queryVoices sends this as 1, alongside offset and count.
     */
    String NEED_TOTAL = "need_total";
    String USER_VOICES = "user_voices";
    String HAS_MORE = "has_more";
    String TOTAL = "total";
    String VOICE_ID = "voice_id";
    String USER_RIGHTS = "user_rights";
    String TRAIN_TOTAL_TIMES = "train_total_times";
    String TRAIN_LEFT_TIMES = "train_left_times";
    /**
     * Snake-case spelling of the same name that TASK_IDS_CAMEL holds in camelCase.
     */
    String TASK_IDS = "task_ids";

    /**
     * HTTP REQUEST header keys
     */
    String HEADER_APP_INFO = "X-App-Info";
    String HEADER_TOKEN = "X-Token";
    String HEADER_CUR_TIME = "X-Cur-Time";
    String HEADER_PKG_INFO = "X-Pkg-Info";
    String HEADER_SIGN = "X-Sign";

    String ID = "id";
    String FILE_PATH = "filePath";
    String TOKEN_VALUE = "token";
    String COMPRESS_CODE = "compressCode";
    String TASK_IDS_CAMEL = "taskIds";
    String ERROR_CODE = "errorCode";

}
