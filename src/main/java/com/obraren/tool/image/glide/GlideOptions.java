package com.obraren.tool.image.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * GlideRequests 保存的请求选项
 */
public class GlideOptions extends RequestOptions {
}
