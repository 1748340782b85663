/*
 * Makes every request builder this manager hands out a GlideRequest, so callers get the project's
 * typed request and option methods. The overridden as(Class) is the single point where builders
 * are created, and Glide's own asBitmap, asGif, asDrawable and load paths build through it. The
 * public overrides delegate to typed helpers, which call the superclass and cast its result back
 * to GlideRequest. Options set on the manager are likewise normalized to GlideOptions.
 */
package com.obraren.tool.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide RequestManager
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
                         @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public RequestBuilder as(
            @NonNull Class resourceClass) {
        // Routing creation through buildRequest means builders made inside inherited
        // RequestManager methods are GlideRequest instances too, which the casts in the helpers
        // below depend on.
        GlideRequest glideRequest = buildRequest(resourceClass);
        return glideRequest;
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options that are already GlideOptions are stored as they are; any other RequestOptions
        // are copied onto a fresh GlideOptions with apply, so the stored options are always
        // GlideOptions.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    @NonNull
    @CheckResult
    @Override
    public RequestBuilder asBitmap() {
        // Delegates to a helper that calls super.asBitmap(); calling this.asBitmap() there instead
        // would recurse without end.
        GlideRequest<Bitmap> glideRequest = asBitmapRequest();
        return glideRequest;
    }

    @NonNull
    @CheckResult
    @Override
    public RequestBuilder asGif() {
        GlideRequest<GifDrawable> glideRequest = asGifRequest();
        return glideRequest;
    }

    @NonNull
    @CheckResult
    @Override
    public RequestBuilder asDrawable() {
        GlideRequest<Drawable> glideRequest = asDrawableRequest();
        return glideRequest;
    }

    @NonNull
    @CheckResult
    @Override
    public RequestBuilder load(@Nullable String string) {
        // Delegates to loadDrawable, which uses super.load so this override is not re-entered.
        GlideRequest<Drawable> glideRequest = loadDrawable(string);
        return glideRequest;
    }

    @NonNull
    @CheckResult
    @Override
    public RequestBuilder load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        GlideRequest<Drawable> request = loadDrawableRes(resourceId);
        return request;
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> buildRequest(@NonNull Class<ResourceType> resourceClass) {
        // The builder is tied to this manager and its context, so its load follows this manager's
        // lifecycle.
        GlideRequest<ResourceType> glideRequest = new GlideRequest<>(glide, this, resourceClass, context);
        return glideRequest;
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadDrawable(@Nullable String string) {
        // The cast holds because RequestManager.load(String) builds its request through asDrawable
        // and the overridden as(Class).
        GlideRequest<Drawable> glideRequest = (GlideRequest<Drawable>) super.load(string);
        return glideRequest;
    }

    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmapRequest() {
        GlideRequest<Bitmap> glideRequest = (GlideRequest<Bitmap>) super.asBitmap();
        return glideRequest;
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawableRequest() {
        GlideRequest<Drawable> glideRequest = (GlideRequest<Drawable>) super.asDrawable();
        return glideRequest;
    }

    @CheckResult
    @NonNull
    public GlideRequest<GifDrawable> asGifRequest() {
        GlideRequest<GifDrawable> glideRequest = (GlideRequest<GifDrawable>) super.asGif();
        return glideRequest;
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadDrawableRes(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // Same path as loadDrawable, but for a drawable or raw resource id; a null id is passed on
        // to Glide as it is.
        GlideRequest<Drawable> drawableGlideRequest = (GlideRequest<Drawable>) super.load(resourceId);
        return drawableGlideRequest;
    }

}
