/*
 * Receives the outcome of an SPWMission call: the parsed result or the exception.
 */
package jp.co.dravovel.pachiworldsdk.mission;

public interface SPWMissionListener {
    public void onSuccess(SPWMissionResultData result);

    public void onFailure(Exception r);
}
