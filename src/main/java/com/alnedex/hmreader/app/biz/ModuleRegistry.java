/*
 * Lazily creates one shared instance of each business module by loading a named implementation
 * class through reflection and initializing it with the application. Each getter checks for null,
 * locks the class, checks again, and then calls createModule. createModule tries the named class
 * first and only then an optional fallback. The share and message getters supply do-nothing
 * fallbacks. The other five pass null, so they can return null when their class cannot be loaded.
 * All getters share one class lock, so creating one module holds up the first creation of any
 * other.
 */
package com.alnedex.hmreader.app.biz;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.abtest.IABTestModule;
import com.alnedex.hmreader.app.biz.common.ICommonModule;
import com.alnedex.hmreader.app.biz.keepvoice.IKeepVoiceModule;
import com.alnedex.hmreader.app.biz.message.IMessageModule;
import com.alnedex.hmreader.app.biz.oppact.IOppModule;
import com.alnedex.hmreader.app.biz.share.IShareModule;
import com.alnedex.hmreader.app.biz.share.NoneMessageImpl;
import com.alnedex.hmreader.app.biz.share.NoneShareImpl;
import com.alnedex.hmreader.app.biz.user.IUserModule;

public class ModuleRegistry {
    //分享模块
    private static IShareModule shareModule;
    //消息中心模块
    private static IMessageModule messageModule;
    //用户模块
    private static IUserModule userModule;
    //保声模块
    private static IKeepVoiceModule keepVoiceModule;
    //通用模块
    private static ICommonModule commonModule;
    //运营模块
    private static IOppModule oppModule;
    //AB测试模块
    private static IABTestModule abTestModule;

    /**
     * Builds a substitute module only when it is needed, so the fallback object is never created
     * when reflection succeeds.
     */
    private interface ModuleFallback {
        ChargeSupport createFallback();
    }

    // 通过反射创建模块实现，失败时使用备用实现
    private static ChargeSupport createModule(String className, ModuleFallback fallback) {
        ChargeSupport support = null;
        if (StringUtils.isNotBlank(className)) {
            try {
                // Class.forName plus newInstance needs a public no-argument constructor. A missing
                // class, a throwing constructor or a class that is not a ChargeSupport all raise
                // an exception, which is only logged.
                support = (ChargeSupport) Class.forName(className).newInstance();
                support.init(IflyApplication.getApplication());
            } catch (Exception e) {
                Logging.e("moduleloader", e.getMessage());
            }
        }
        // Runs when the class name is blank or reflection produced nothing. With a null fallback
        // the method returns null.
        if (support == null && fallback != null) {
            support = fallback.createFallback();
            if (support != null) {
                // The fallback gets the same init call with the application that a reflective
                // module would get.
                support.init(IflyApplication.getApplication());
            }
        }
        return support;
    }

    public static IShareModule getShareModule() {
        if (shareModule == null) {
            synchronized (ModuleRegistry.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                if (shareModule == null) {
                    shareModule = (IShareModule) createModule("com.alnedex.hmreader.app.biz.share.impl.ShareModuleImpl", new ModuleFallback() {
                        @Override
                        public ChargeSupport createFallback() {
                            return new NoneShareImpl();
                        }
                    });
                }
            }
        }
        return shareModule;
    }

    public static IMessageModule getMessageModule() {
        if (messageModule == null) {
            synchronized (ModuleRegistry.class) {
                if (messageModule == null) {
                    messageModule = (IMessageModule) createModule("com.alnedex.hmreader.app.biz.message.impl.MessageModuleImpl", new ModuleFallback() {
                        @Override
                        public ChargeSupport createFallback() {
                            return new NoneMessageImpl();
                        }
                    });
                }
            }
        }
        return messageModule;
    }

    public static IUserModule getUserModule() {
        if (userModule == null) {
            synchronized (ModuleRegistry.class) {
                if (userModule == null) {
                    // There is no fallback here, so a failed load leaves the field null and every
                    // later call retries the reflective load.
                    userModule = (IUserModule) createModule("com.alnedex.hmreader.app.biz.user.impl.UserModuleImpl", null);
                }
            }
        }
        return userModule;
    }

    public static IKeepVoiceModule getKeepVoiceModule() {
        if (keepVoiceModule == null) {
            synchronized (ModuleRegistry.class) {
                if (keepVoiceModule == null) {
                    // Same no-fallback pattern as the user module, so callers must handle a null
                    // return.
                    keepVoiceModule = (IKeepVoiceModule) createModule("com.alnedex.hmreader.app.biz.keepvoice.impl.KeepVoiceModuleImpl", null);
                }
            }
        }
        return keepVoiceModule;
    }

    public static ICommonModule getCommonModule() {
        if (commonModule == null) {
            synchronized (ModuleRegistry.class) {
                if (commonModule == null) {
                    commonModule = (ICommonModule) createModule("com.alnedex.hmreader.app.biz.common.impl.CommonModuleImpl", null);
                }
            }
        }
        return commonModule;
    }

    public static IOppModule getOppModule() {
        if (oppModule == null) {
            synchronized (ModuleRegistry.class) {
                if (oppModule == null) {
                    oppModule = (IOppModule) createModule("com.alnedex.hmreader.app.biz.oppact.impl.OppModuleImpl", null);
                }
            }
        }
        return oppModule;
    }

    public static IABTestModule getABTestModule() {
        if (abTestModule == null) {
            synchronized (ModuleRegistry.class) {
                if (abTestModule == null) {
                    abTestModule = (IABTestModule) createModule("com.alnedex.hmreader.app.biz.abtest.impl.ABTestModuleImpl", null);
                }
            }
        }
        return abTestModule;
    }

}
