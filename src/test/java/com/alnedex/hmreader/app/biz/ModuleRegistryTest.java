/*
 * Robolectric tests of ModuleRegistry. The first checks that the A/B test module is loaded as
 * ABTestModuleImpl, kept for later calls and initialized. The second reaches the private
 * createModule by reflection with a name that cannot be loaded. It passes in a proxy fallback
 * factory to show that the fallback is returned and initialized, and that null comes back when
 * there is no factory.
 */
package com.alnedex.hmreader.app.biz;

import com.alnedex.hmreader.app.biz.abtest.IABTestModule;
import com.alnedex.hmreader.app.biz.abtest.impl.ABTestModuleImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Modules are created by class name through ModuleRegistry; a name that can't be loaded gives the
 * fallback module.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleRegistryTest {

    @Test
    public void findsAModuleByItsClassName() {
        IABTestModule module = ModuleRegistry.getABTestModule();
        assertTrue(module instanceof ABTestModuleImpl);
        // The same instance on the second call shows the registry keeps the created module.
        assertSame(module, ModuleRegistry.getABTestModule());
        // init ran: the module answers with its (empty) experiment
        assertNotNull(module.queryAbTestInfo());
        // An unknown key answers null rather than throwing.
        assertNull(module.queryAbTestValue("pages"));
    }

    @Test
    public void fallsBackWhenTheClassIsAbsent() throws Exception {
        final ABTestModuleImpl fallback = new ABTestModuleImpl();
        // The nested fallback interface is loaded by its binary name with the $ separator.
        Class<?> fallbackType = Class.forName(ModuleRegistry.class.getName() + "$ModuleFallback");
        // A dynamic proxy implements the interface without naming its methods; whatever method is
        // called returns the prepared module.
        Object fallbackFactory = Proxy.newProxyInstance(fallbackType.getClassLoader(), new Class[]{fallbackType},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return fallback;
                    }
                });
        Method createModule = ModuleRegistry.class.getDeclaredMethod("createModule", String.class, fallbackType);
        // createModule is private, so it needs setAccessible; invoke gets a null receiver because
        // the method is static.
        createModule.setAccessible(true);

        Object created = createModule.invoke(null, "com.alnedex.hmreader.app.biz.none.AbsentModuleImpl", fallbackFactory);
        assertSame(fallback, created);
        // the fallback is initialized like a loaded module
        assertNotNull(fallback.queryAbTestInfo());
        // With no factory, an unloadable name yields null instead of an exception.
        assertNull(createModule.invoke(null, "com.alnedex.hmreader.app.biz.none.AbsentModuleImpl", null));
    }
}
