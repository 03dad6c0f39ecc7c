package com.iflytek.lab.skin;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resources of one skin. The default skin reads the app's resources by id; a skin package is
 * read by entry name in its own package, and a name it lacks falls back to the app's resource.
 */
class ResourceManager implements IResourceManager {
    private final Resources mAppResources;
    private final Resources mSkinResources;
    private final String mSkinPackage;

    /** The default skin. */
    ResourceManager(Resources appResources) {
        this(appResources, null, null);
    }

    ResourceManager(Resources appResources, Resources skinResources, String skinPackage) {
        mAppResources = appResources;
        mSkinResources = skinResources;
        mSkinPackage = skinPackage;
    }

    @Override
    public boolean isDefault() {
        return mSkinResources == null;
    }

    /**
     * 0 means use the app's resource: there is no skin package, no name, or the package lacks the
     * name.
     */
    private int skinId(String resName, String typeName) {
        if (mSkinResources == null || resName == null) {
            return 0;
        }
        // Looked up in the skin's own package, so the skin's entries must keep the app's names.
        return mSkinResources.getIdentifier(resName, typeName, mSkinPackage);
    }

    @Override
    public int getColor(int resId, String resName) {
        int id = skinId(resName, "color");
        // resId is used only on the fallback path; for a skin package, the name decides.
        return id != 0 ? mSkinResources.getColor(id) : mAppResources.getColor(resId);
    }

    @Override
    public ColorStateList getColorStateList(int resId, String resName) {
        int id = skinId(resName, "color");
        return id != 0 ? mSkinResources.getColorStateList(id) : mAppResources.getColorStateList(resId);
    }

    @Override
    public Drawable getDrawable(int resId, String resName) {
        int id = skinId(resName, "drawable");
        return id != 0 ? mSkinResources.getDrawable(id) : mAppResources.getDrawable(resId);
    }
}
