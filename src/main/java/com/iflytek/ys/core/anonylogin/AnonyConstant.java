/*
 * Command, type code and XML tags used to send and parse the login request.
 */
package com.iflytek.ys.core.anonylogin;

interface AnonyConstant {

	int TYPE_ANONY_LOGIN = 49;

	String ANONY_LOGIN = "anonlogin";

	String user_info = "userinfo";

	String uid = "uid";

	String sid = "sid";

	String is_new = "isnew";
}
