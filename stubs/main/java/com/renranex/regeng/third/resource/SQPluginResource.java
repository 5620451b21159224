// Stand-in for the RePlugin fork's resources wrapper for the SQ game SDK (com.renranex.regeng),
// which cannot be had here: the SDK's own resources first, the host's for names they lack.
package com.renranex.regeng.third.resource;

import android.content.res.Resources;

public class SQPluginResource extends Resources {

    private final Resources hostResources;
    private final String pkgName;

    public SQPluginResource(Resources pluginRes, Resources hostRes, String pkgName) {
        super(pluginRes.getAssets(), pluginRes.getDisplayMetrics(), pluginRes.getConfiguration());
        this.hostResources = hostRes;
        this.pkgName = pkgName;
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        int id = super.getIdentifier(name, defType, defPackage);
        return id != 0 ? id : hostResources.getIdentifier(name, defType, pkgName);
    }
}
