/*
 * Keeps one process-wide skin: a current IResourceManager, replaced whole by loadAPKSkin on a
 * worker thread or by restoreDefault, plus a map from attribute name to handler. ViewAttrs stores
 * SkinAttr lists in a view tag; applySkin reads that tag, finds each attribute's handler and hands
 * it the current resource manager. init must run before loading or restoring, since both read the
 * stored context. Switching skins repaints nothing by itself; callers run applySkin afterwards.
 */
package com.iflytek.lab.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.R;
import com.iflytek.lab.skin.attrhandler.SkinAttrUtils;
import com.iflytek.lab.skin.entity.SkinAttr;
import com.iflytek.lab.skin.view.ShadowImageView;
import com.iflytek.lab.util.Logging;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Switches the app between its default (day) skin and a skin package (the night skin): an APK
 * whose resources have the same names as the app's. Views carry their skinned attributes
 * (SkinManager.with(view).setViewAttrs(...)); applySkin sets each of them from the current skin
 * through the handler registered for the attribute's name.
 */
public class SkinManager {
    private static final String TAG = "SkinManager";
    private static final SkinManager sInstance = new SkinManager();

    /**
     * Keyed by SkinAttr.mAttrName; applySkin silently skips an attribute whose name has no entry.
     */
    private final Map<String, ISkinAttrHandler> mHandlers = new HashMap<>();
    private Context mContext;
    /**
     * Volatile because loadAPKSkin writes it on its own thread while applySkin reads it on the
     * caller's thread; each write replaces the whole object, so readers see either the old skin or
     * the new one.
     */
    private volatile IResourceManager mResourceManager;

    private SkinManager() {
        mHandlers.put("textColor", new ISkinAttrHandler() {
            @Override
            public void apply(View view, SkinAttr attr, IResourceManager rm) {
                // A textColor that references a drawable or any other non-colour type is left
                // alone; colours go through getColorStateList so state-dependent colour selectors
                // keep their states.
                if (view instanceof TextView && "color".equals(attr.mAttrValueTypeName)) {
                    ((TextView) view).setTextColor(rm.getColorStateList(attr.mAttrValueRefId, attr.mAttrValueRefName));
                }
            }
        });
        mHandlers.put("background", new ISkinAttrHandler() {
            @Override
            public void apply(View view, SkinAttr attr, IResourceManager rm) {
                // No type check here: SkinAttrUtils turns a colour reference into a ColorDrawable
                // and reads anything else as a drawable.
                view.setBackground(SkinAttrUtils.getDrawable(rm, attr.mAttrValueRefId, attr.mAttrValueTypeName, attr.mAttrValueRefName));
            }
        });
        mHandlers.put("src", new ISkinAttrHandler() {
            @Override
            public void apply(View view, SkinAttr attr, IResourceManager rm) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(SkinAttrUtils.getDrawable(rm, attr.mAttrValueRefId, attr.mAttrValueTypeName, attr.mAttrValueRefName));
                }
            }
        });
        // the night shadow over a cover: none in the default skin
        mHandlers.put("drawShadow", new ISkinAttrHandler() {
            @Override
            public void apply(View view, SkinAttr attr, IResourceManager rm) {
                // Colour 0 makes ShadowImageView clear its filter, so returning to the default
                // skin removes a shadow set by the night skin instead of leaving the last one.
                int color = rm.isDefault() ? 0 : rm.getColor(attr.mAttrValueRefId, attr.mAttrValueRefName);
                if (view instanceof ShadowImageView) {
                    ((ShadowImageView) view).setShadowColor(color);
                }
            }
        });
    }

    public static SkinManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // Only the first init installs the default skin; a later init keeps any skin already
        // loaded but still replaces the stored context.
        if (mResourceManager == null) {
            mResourceManager = new ResourceManager(mContext.getResources());
        }
    }

    public SkinManager registerSkinAttrHandler(String attrName, ISkinAttrHandler handler) {
        mHandlers.put(attrName, handler);
        return this;
    }

    public IResourceManager getResourceManager() {
        return mResourceManager;
    }

    /**
     * Loads the skin package at skinPath on a background thread. The listener is told on that
     * thread; on failure the current skin stays.
     */
    public void loadAPKSkin(final String skinPath, final ILoadSkinListener listener) {
        if (listener != null) {
            listener.onLoadStart(skinPath);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Assigned only after loadSkin returns, so a throw anywhere inside it leaves
                    // the previous resource manager in place.
                    mResourceManager = loadSkin(skinPath);
                    if (listener != null) {
                        listener.onLoadSuccess(skinPath);
                    }
                } catch (Exception e) {
                    Logging.e(TAG, "loadAPKSkin failed: " + skinPath, e);
                    if (listener != null) {
                        listener.onLoadFail(skinPath);
                    }
                }
            }
        }, TAG).start();
    }

    private IResourceManager loadSkin(String skinPath) throws Exception {
        // Rejects a null or missing path before any reflection; the exception lands in
        // loadAPKSkin's catch and becomes onLoadFail.
        if (skinPath == null || !new File(skinPath).isFile()) {
            throw new IllegalArgumentException("no skin package at " + skinPath);
        }
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(skinPath, 0);
        // Skin entries are looked up by name under this package; when the archive cannot be
        // parsed, the app's own package name is used instead.
        String skinPackage = info != null ? info.packageName : mContext.getPackageName();
        AssetManager assets = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        // addAssetPath is reached by reflection and returns a cookie; 0 means the asset manager
        // did not add the path.
        if ((Integer) addAssetPath.invoke(assets, skinPath) == 0) {
            throw new IllegalArgumentException("not a skin package: " + skinPath);
        }
        Resources app = mContext.getResources();
        Resources skin = new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
        return new ResourceManager(app, skin, skinPackage);
    }

    /** Returns to the default skin; the listener is told at once. */
    public void restoreDefault(String name, ILoadSkinListener listener) {
        if (listener != null) {
            listener.onLoadStart(name);
        }
        mResourceManager = new ResourceManager(mContext.getResources());
        if (listener != null) {
            listener.onLoadSuccess(name);
        }
    }

    /** Sets the skinned attributes of the view, and of all views inside it when applyChildren. */
    public void applySkin(View view, boolean applyChildren) {
        if (view == null || mResourceManager == null) {
            return;
        }
        Object tag = view.getTag(R.id.skin_attrs);
        if (tag instanceof List) {
            for (Object o : (List<?>) tag) {
                SkinAttr attr = (SkinAttr) o;
                ISkinAttrHandler handler = mHandlers.get(attr.mAttrName);
                if (handler != null) {
                    handler.apply(view, attr, mResourceManager);
                }
            }
        }
        // Children are visited whether or not this view carries skinned attributes, depth first,
        // each with applyChildren true so the whole subtree is covered.
        if (applyChildren && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i), true);
            }
        }
    }

    public static ViewAttrs with(View view) {
        return new ViewAttrs(view);
    }

    /**
     * The skinned attributes of one view, kept in the view's tag.
     */
    public static class ViewAttrs {
        private final View mView;

        ViewAttrs(View view) {
            mView = view;
        }

        @SuppressWarnings("unchecked")
        private List<SkinAttr> attrs() {
            // The tag list is shared with applySkin; when the tag is absent or not a list, a fresh
            // list replaces it and is stored at once so later calls add to that same list.
            Object tag = mView.getTag(R.id.skin_attrs);
            if (tag instanceof List) {
                return (List<SkinAttr>) tag;
            }
            List<SkinAttr> list = new ArrayList<>();
            mView.setTag(R.id.skin_attrs, list);
            return list;
        }

        /** Makes the attribute the view's only skinned attribute. */
        public ViewAttrs setViewAttrs(String attrName, int resId) {
            attrs().clear();
            return addViewAttrs(attrName, resId);
        }

        /** Adds the attribute, in place of one of the same name. */
        public ViewAttrs addViewAttrs(String attrName, int resId) {
            Resources res = mView.getResources();
            List<SkinAttr> list = attrs();
            // Walks backwards so a removal does not shift the entries still to be checked; every
            // earlier entry of the name goes, so a name added here appears at most once.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).mAttrName.equals(attrName)) {
                    list.remove(i);
                }
            }
            // Entry and type names are read now from the view's own resources; a skin package is
            // later searched by the entry name, and the type name picks the handler's branch.
            list.add(new SkinAttr(attrName, resId, res.getResourceEntryName(resId), res.getResourceTypeName(resId)));
            return this;
        }

        public void applySkin(boolean applyChildren) {
            getInstance().applySkin(mView, applyChildren);
        }
    }
}
