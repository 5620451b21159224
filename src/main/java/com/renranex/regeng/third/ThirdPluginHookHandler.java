/*
 * Adapts plugins built on two third-party SDKs after their Application is created.
 * attachBaseContext probes the plugin class loader for marker classes. For one SDK it delegates to
 * ZYPluginAdapter. For the other it walks the plugin Application's class hierarchy and
 * reflectively replaces the SDK plugin object's Resources with an SQPluginResource proxy.
 * handleGtcProvider separately fills a static SDK context with the plugin Application when that
 * context is still null.
 */
package com.renranex.regeng.third;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.renranex.loader2.PluginContext;
import com.renranex.regeng.component.ComponentList;
import com.renranex.regeng.helper.LogDebug;
import com.renranex.regeng.model.PluginInfo;
import com.renranex.regeng.third.resource.SQPluginResource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ThirdPluginHookHandler {
    public static final String TAG = "ThirdPluginHookHandler";
    private Application mPluginApplication;
    private ClassLoader mPluginClassLoader;
    private String mPluginPkgName;
    /**
     * pluginInfo is not stored; only the package name from componentList is kept, and it is later
     * handed to the resource proxy.
     */
    public ThirdPluginHookHandler(Application application, ClassLoader cl, ComponentList componentList, PluginInfo pluginInfo){
        mPluginApplication= application;
        mPluginClassLoader = cl;
        mPluginPkgName = componentList.getApplication().packageName;
    }

    public void attachBaseContext(Context pluginContext){
        // Each check is independent, so both adapters can run for the same plugin.
        if(ZYPluginAdapter.isZYApp(mPluginClassLoader)){
            ZYPluginAdapter.hook((PluginContext)pluginContext, mPluginApplication, mPluginClassLoader);
        }
        if(isSQApp()){
            hookSQPluginResource();
        }

    }

    private boolean isSQApp(){
        boolean isSQApp = false;
        try{
            // Presence is decided only by whether loadClass succeeds; ClassNotFoundException is
            // swallowed and means false.
            mPluginClassLoader.loadClass("com.sqwan.msdk.SQApplication");
            isSQApp = true;
        }catch (ClassNotFoundException e){
        }
        if(LogDebug.LOG) LogDebug.d("ws001","Is SQApp "+ isSQApp);
        return isSQApp;
    }
    private void hookSQPluginResource(){
        try{
            // Null here means no class in the plugin Application's hierarchy is named
            // SQApplication, and the resources stay untouched.
            Class sqApp = getSQApplication(mPluginApplication.getClass());
            if(sqApp == null){
                LogDebug.i("ws001","Hook SQplugin failed return");
                return;
            }
            Field mPluginField = sqApp.getDeclaredField("mPlugin");
            mPluginField.setAccessible(true);

            Object mPlugin = mPluginField.get(mPluginApplication);
            Class pluginClazz = mPlugin.getClass();

            Field resourceField = pluginClazz.getDeclaredField("mResource");
            resourceField.setAccessible(true);

            Resources mResource = (Resources)resourceField.get(mPlugin);

            // The proxy wraps the SDK's original Resources together with the host base context's
            // Resources, and is written back into the same field, so later lookups through
            // mResource reach it.
            Resources proxyResource = new SQPluginResource(mResource, mPluginApplication.getBaseContext().getResources(), mPluginPkgName);

            resourceField.set(mPlugin, proxyResource);


            Field pathField = pluginClazz.getDeclaredField("mPath");
            pathField.setAccessible(true);
            String pluginPath = (String)pathField.get(mPlugin);


        }catch (Exception e){
            // Any missing field, null mPlugin or wrong type ends here with only a log. A failure
            // before the set call leaves the original resources in place, but a failure on the
            // mPath lookup happens after the replacement.
            LogDebug.e("ws001","Hook SQplugin resource error: " + e.getLocalizedMessage());
        }
    }
    private Class getSQApplication(Class cl){
        // Matches on simple name only, so a class named SQApplication in any package counts. The
        // walk returns null once it passes Object, whose superclass is null.
        if(cl != null && cl.getSimpleName().equals("SQApplication")){
            return cl;
        }
        Class superClass = cl.getSuperclass();
        if(superClass != null){
            return getSQApplication(superClass);
        }else{
            return null;
        }
    }

    public void handleGtcProvider(){
        try{
            Class GtcProvider = mPluginClassLoader.loadClass("com.getui.gtc.base.GtcProvider");
            Method getContext = GtcProvider.getMethod("context");
            // context() is static and is invoked with a null receiver. The plugin Application is
            // injected only when it returns null, so an existing context is never overwritten.
            Context gtcContext = (Context)getContext.invoke(null);
            if(gtcContext == null){
                Method setContext = GtcProvider.getMethod("setContext",Context.class);
                setContext.invoke(null,mPluginApplication);
            }
        }catch (Exception e){
            LogDebug.e("ws001","Handle GtcProvider error: " + e);
        }


    }
}
