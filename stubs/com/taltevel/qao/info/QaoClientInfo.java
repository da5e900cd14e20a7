// Stand-in for the hot-fix SDK's client info holder (not served): keeps and returns what was set.
package com.taltevel.qao.info;

public class QaoClientInfo {
    private String gpCountry;
    private String fileMd5;
    private String signatureMd5;
    private int userGroupId;
    private String installerPackageName;

    public String getGpCountry() { return gpCountry; }
    public String getFileMd5() { return fileMd5; }
    public String getSignatureMd5() { return signatureMd5; }
    public int getUserGroupId() { return userGroupId; }
    public String getInstallerPackageName() { return installerPackageName; }
}
