/*
 * Supplies the archive password and entry-path prefix that Zip4JReader needs to read an EPUB zip.
 * The password is looked up in EPubPasswordStore by file path and password type, then decrypted
 * with RsaUtils using an embedded public key.
 */
package com.alnedex.hmreader.app.biz.shelf.impl;

import com.iflytek.epub.stream.unzip.zip4j.Zip4JReader;
import com.alnedex.hmreader.app.bean.EPubPassword;
import com.alnedex.hmreader.app.biz.user.download.localdata.EPubPasswordStore;
import com.alnedex.hmreader.common.util.crypto.RsaUtils;

import java.util.ArrayList;

import net.lingala.zip4j.model.FileHeader;

public class EPubZipReader extends Zip4JReader {
    private String filePath;
    private int passwordType;

    /**
     * The path and type are kept only to build the password lookup key in getPassword.
     */
    public EPubZipReader(String entityPath, int passwordType) {
        this.filePath = entityPath;
        this.passwordType = passwordType;
    }

    @Override
    protected String getPassword() throws Exception {
        String password;
        EPubPassword validPass;
        EPubPassword origin = new EPubPassword(filePath);
        origin.type = passwordType;
        validPass = EPubPasswordStore.getInstance().findPassword(origin);
        // With no stored match the read fails with a RuntimeException rather than trying without a
        // password.
        if (validPass == null) {
            throw new RuntimeException("查询密码错误");
        }
        String pKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAnZzMY6r/bMIldKy0DUiwxVT5ftEAJpSzECd29ezqPBSq3PMST1okHIuVpILTZ2xgkwiqVQ3QyGLRRMhFu+FzBsDEC9sVsb4AP2EBu114AiBw+8s6TR9d5BO7Oon3v6mAE9vyScNVswkfsrI3SQPQmCE5zmWWrFrrsFUnCT5KFwIDAQAB";
        password = RsaUtils.decryptByPublicKey(validPass.password, pKey);
        return password;
    }

    /**
     * Only the first header is inspected. A trimmed name starting with "free" gives "free/", one
     * starting with "all" gives "all/", and anything else, or a null or empty list, gives null;
     * for example, "free/OEBPS/content.opf" yields "free/".
     */
    @Override
    protected String getPathPrefix(ArrayList originList) {
        String pathPrefix = null;
        if (originList != null && !originList.isEmpty()) {
            FileHeader zip4jLocalFile = (FileHeader) originList.get(0);
            String localFileName = zip4jLocalFile.getFileName().trim();
            if (localFileName.startsWith("free")) {
                pathPrefix = "free/";
            } else if (localFileName.startsWith("all")) {
                pathPrefix = "all/";
            }
        }
        return pathPrefix;
    }
}
