/*
 * Plain holder for one mission entry parsed from a server reply.
 */
package jp.co.dravovel.pachiworldsdk.mission;

public class SPWMissionData {
    public String id;
    public String name;
    public String mime;
    public String date;
    public String info;
}
