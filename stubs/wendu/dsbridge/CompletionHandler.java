/*
 * Stand-in for the DSBridge library's CompletionHandler (wendu.dsbridge, not served): the answer a native method hands back to the page.
 */
package wendu.dsbridge;

public interface CompletionHandler {

    void complete(String data);
}
