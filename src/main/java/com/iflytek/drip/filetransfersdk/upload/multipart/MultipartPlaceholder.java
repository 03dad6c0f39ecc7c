package com.iflytek.drip.filetransfersdk.upload.multipart;

/**
 * Has no members and nothing in these files uses it.
 */
class MultipartPlaceholder {
}
