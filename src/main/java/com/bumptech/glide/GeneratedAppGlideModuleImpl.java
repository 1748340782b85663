/*
 * Configures Glide's generated app module: it turns off manifest module parsing, excludes no
 * module classes, and supplies a request-manager factory that builds GlideRequests, so request
 * managers handed out by Glide are of that type.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.obraren.tool.image.glide.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Glide 注解处理器生成的应用模块：Glide.with() 返回 GlideRequests
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * The context is accepted but not used.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call of the factory creates a new GlideRequests from the arguments Glide supplies.
        return GlideRequests::new;
    }
}
