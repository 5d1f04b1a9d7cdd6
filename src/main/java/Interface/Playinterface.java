/*
 * Callback contract passing a current and total duration, plus a string.
 */
package Interface;

public interface Playinterface {

    void audiosong(int currentDuration, int totalDuration);
    void moredata(String str);
}
