/*
 * Singleton holding one FileHandler, which takes a JSON argument and a dsbridge CompletionHandler.
 * It reads a MIME type from the JSON, starts a system content picker from the top activity, and
 * reports back under the same JSON key whether the picker was started. The activity is started
 * without asking for a result, so no picked file comes back along this path.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.obraren.step_obraren.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * 文件模块：按 MIME 类型打开文件选择
 */
public class FileModule {

    private static final FileModule INSTANCE = new FileModule();

    private final FileHandler fileHandler = new FileHandler();

    public static FileModule getInstance() {
        return INSTANCE;
    }

    public FileHandler getFileHandler() {
        return fileHandler;
    }

    public static class FileHandler {

        /**
         * 从顶层页面打开该 MIME 类型的选择页，handler 不为空时回调是否已打开
         */
        public void launchMimeTypeActivity(JSONObject jsonObject, CompletionHandler handler) {
            // One key names both the MIME type in the request and the launched flag in the answer.
            String key = StringDecoder.decode("");
            boolean launched = false;
            Activity activity = ActivityUtils.getTopActivity();
            // With no top activity, or no app able to handle the intent, launched stays false and
            // the answer reports false.
            if (activity != null) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(jsonObject.optString(key));
                try {
                    activity.startActivity(intent);
                    launched = true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Without a handler the picker may still open, but nothing is reported.
            if (handler == null) {
                return;
            }
            JSONObject answer = new JSONObject();
            try {
                answer.put(key, launched);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.complete(answer.toString());
        }
    }
}
