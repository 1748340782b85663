/*
 * Sends one blocking HTTP request with a five-second connect and read timeout. A null body makes
 * it a GET; otherwise the body is posted as UTF-8 JSON. A non-2xx status raises HttpException
 * carrying the code, any other status returns the body read as UTF-8 text, and the connection is
 * closed in every case.
 */
package com.xm.ark.base.utils.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 与广告服务之间的 HTTP 请求（在调用线程上同步执行）
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 5000;

    /**
     * body 为 null 时 GET，否则 POST JSON；返回 2xx 的响应体，其余状态码抛出 HttpException
     */
    public static String request(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Integer division keeps the first digit: 204 gives 2 and passes, 302 gives 3 and
            // throws.
            if (code / 100 != 2) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    // readLine strips line endings, so each line gets '\n' back, the last
                    // included: a body "a\r\nb" returns "a\nb\n".
                    text.append(line).append('\n');
                }
            }
            return text.toString();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 非 2xx 的应答
     */
    public static class HttpException extends IOException {

        public final int code;

        /**
         * Package-private, so only HttpUtils creates it; callers catch it as an IOException and
         * can read its code.
         */
        HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
