package androidx.lifecycle.component;

/**
 * 代理 Activity 生命周期的实现
 */
public interface IActivityLifecycle {
}
