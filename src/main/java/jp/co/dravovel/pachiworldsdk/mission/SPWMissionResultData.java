/*
 * Holds a parsed reply's session key, date and mission list, which starts out empty.
 */
package jp.co.dravovel.pachiworldsdk.mission;

import java.util.ArrayList;

public class SPWMissionResultData {
    public String skey;
    public String date;
    public ArrayList<SPWMissionData> missions = new ArrayList<SPWMissionData>();
}
