package org.app.linear;

import android.app.Activity;

import androidx.lifecycle.component.IActivityLifecycle;

import com.obraren.step_obraren.StringDecoder;

import java.io.Serializable;
import java.util.HashMap;

/**
 * @Description 生命组建具体实现的管理，在这里注册
 */
public class LifecycleProxyRegistry implements Serializable {
    private static HashMap<String, String> classNameMap = new HashMap<>();


    static {
// 被代理类，对应的代理类的映射
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));
        classNameMap.put(StringDecoder.decode(""),
                StringDecoder.decode(""));

    }

    /**
     * 通过被代理Activity类名，获取代理类名
     *
     * @param originClass 被代理 Activity 类名
     */
    public static String getClassName(String originClass) {
        return classNameMap.get(originClass);
    }

    /**
     * 通过Proxy Activity名称，获取对应的的代理类实现
     *
     * @param proxyClass 代理类名
     */

    public static IActivityLifecycle getProxy(String proxyClass) {
        try {
            Class<?> clazz = Class.forName(proxyClass);
            return (IActivityLifecycle) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断 Activity 是否为已注册的代理类
     */
    public static boolean isOA(Activity activity) {
        return classNameMap.containsValue(activity.getClass().getName());
    }
}
