/*
 * Hooks a third-party plugin SDK so that the asset paths of plugins it loads become readable
 * through both the plugin's and the host's AssetManager. hook registers a dynamic-proxy Callback
 * with the SDK's PluginManager, which collects each loaded plugin's location into the shared
 * static paths list. It also registers activity lifecycle callbacks on the host Application. Both
 * the proxy (on any callback) and each resumed plugin activity replay the whole list into the
 * asset managers through addAssetPath.
 */
package com.renranex.regeng.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;

import com.renranex.loader2.PluginContext;
import com.renranex.regeng.component.resolver.Reflector;
import com.renranex.regeng.helper.LogDebug;
import com.renranex.regeng.helper.LogRelease;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class ZYPluginAdapter {
    /**
     * Shared by every plugin context in the process. The callback proxy fills it, contains
     * prevents duplicates, and it is never cleared.
     */
    private static ArrayList<String> paths = new ArrayList<>();

    public static boolean isZYApp(ClassLoader cl){
        boolean isZYApp = false;
        try{
            cl.loadClass("com.zhangyou.core.PluginManager");
            isZYApp = true;
        }catch (ClassNotFoundException e){
        }
        if(LogDebug.LOG) LogDebug.d("ws001","Is ZYApp "+ isZYApp);
        return isZYApp;
    }

    /**
     * The SDK callback proxy is registered first, then the lifecycle callbacks on the host
     * application.
     */
    public static void hook(PluginContext pluginContext,Application mPluginApplication, ClassLoader cl){
        addCallback(pluginContext,cl);
        addActivityLifecycleCallbacks(pluginContext,mPluginApplication);
    }

    private static void addActivityLifecycleCallbacks(PluginContext pluginContext, Application pluginApplication){
        try{
            // The plugin context's base context is expected to be the host Application. Any other
            // type makes the cast throw, and that is only logged.
            Application app = (Application)(pluginContext.getBaseContext());
            if(app != null) {
                // registerActivityLifecycleCallbacks exists from API 14 (ICE_CREAM_SANDWICH)
                // onward, hence the guard.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    app.registerActivityLifecycleCallbacks(new LifecycleCallbacks(pluginApplication));
                }
                if(LogDebug.LOG) LogDebug.d("ws001","ZYPlugin add activity lifecycle callback success ");
            }
        }catch(Exception e){
            LogRelease.e("ws001","ZYPlugin add activity lifecycle callback error " + e);
        }
    }

    private static void addCallback(PluginContext pluginContext, ClassLoader cl){
        try{
            // Passing false loads the SDK classes without running their static initializers at
            // this point.
            Class Callback = Class.forName("com.zhangyou.core.PluginManager$Callback",false,cl);
            Class PluginManager = Class.forName("com.zhangyou.core.PluginManager",false,cl);

            Method getInstance = PluginManager.getDeclaredMethod("getInstance",Context.class);
            // getInstance is static, so it is invoked with a null receiver, and the plugin context
            // is given as its Context argument.
            Object pluginManager = getInstance.invoke(null,pluginContext);

            Method addCallback = PluginManager.getDeclaredMethod("addCallback",Callback);
            InvocationHandler handler = new MyInvocationHandler(pluginContext);
            // The proxy implements the SDK's Callback interface through the plugin class loader,
            // so every callback method the SDK calls lands in MyInvocationHandler.invoke.
            Object proxy = Proxy.newProxyInstance(cl,new Class[]{Callback},handler);
            addCallback.invoke(pluginManager,proxy);
            if(LogDebug.LOG) LogDebug.d("ws001","ZYPlugin add callback success ");

        }catch (Exception e){
            LogRelease.e("ws001","ZYPlugin add callback error " + e);
        }
    }

    private static void addAssetPath(PluginContext pluginContext, Application application){
        try{
            AssetManager am = pluginContext.getResources().getAssets();
            AssetManager hostAM = application.getBaseContext().getResources().getAssets();
            // Every collected path goes into both AssetManagers through the non-public
            // addAssetPath via reflection. For example, two collected paths mean four reflective
            // calls per invocation.
            if(paths.size() > 0) {
                for (String path : paths) {
                    Reflector.with(am).method("addAssetPath", String.class).call(path);
                    Reflector.with(hostAM).method("addAssetPath", String.class).call(path);
                    if(LogDebug.LOG) LogDebug.d("ws001","ZYPlugin addAssetPath " + path);
                }
            }
        }catch (Exception e){
            LogRelease.e("ws001","ZYPlugin addAssetPath error: " + e);
        }
    }

    private static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks{

        Application pluginApplication;
        public LifecycleCallbacks(Application pluginApplication){
            this.pluginApplication = pluginApplication;
        }
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only activities whose base context is a PluginContext trigger the merge, and it
            // repeats on every resume rather than once.
            Context context = activity.getBaseContext();
            if(context instanceof PluginContext){
                addAssetPath((PluginContext) context,activity.getApplication());

            }
        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

    private static class MyInvocationHandler implements InvocationHandler {
        PluginContext pluginContext;

        public MyInvocationHandler(PluginContext pContext){
            pluginContext = pContext;
        }
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String path;
            try{
                // Only onAddedLoadedPlugin adds a path, read through getLocation on its first
                // argument. Other callback methods skip this and still reach the asset merge
                // below.
                if(method.getName().equals("onAddedLoadedPlugin")){
                    if(args.length > 0){
                        Object pluginInfo = args[0];
                        path = (String) (pluginInfo.getClass().getMethod("getLocation").invoke(pluginInfo));
                        if(!paths.contains(path))
                            paths.add(path);
                    }
                }
            }catch (Exception e){
                LogRelease.e("ws001","ZYPlugin get sdk path error " + e);
            }

            // Runs on every proxied call, even before any path is known; with an empty list it
            // does nothing.
            addAssetPath(pluginContext, (Application)pluginContext.getBaseContext());


            // Every Callback method receives null as its return value.
            return null;
        }
    }
}
