/*
 * Stand-in for the keep-alive library's notification settings (com.noah.keeplivedemo): a type only.
 */
package com.noah.keeplivedemo;

public class NotificationConfig {
}
