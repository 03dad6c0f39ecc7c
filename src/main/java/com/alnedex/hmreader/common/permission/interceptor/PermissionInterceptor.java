/*
 * Request lifecycle driven by PermissionManager, which calls init and then start.
 */
package com.alnedex.hmreader.common.permission.interceptor;

public interface PermissionInterceptor {
     void start();

     void init();

     void destroy();
}
