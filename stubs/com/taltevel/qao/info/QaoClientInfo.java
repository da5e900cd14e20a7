// Stand-in for the hot-fix SDK's client info holder (not served): keeps and returns what was set.
package com.taltevel.qao.info;

public class QaoClientInfo {
    private String gpCountry;
    private String fileMd5;
    private String signatureMd5;
    private int userGroupId;
    private String installerPackageName;

    public String getGpCountry() { return gpCountry; }
    public void setGpCountry(String v) { gpCountry = v; }
    public String getFileMd5() { return fileMd5; }
    public void setFileMd5(String v) { fileMd5 = v; }
    public String getSignatureMd5() { return signatureMd5; }
    public void setSignatureMd5(String v) { signatureMd5 = v; }
    public int getUserGroupId() { return userGroupId; }
    public void setUserGroupId(int v) { userGroupId = v; }
    public String getInstallerPackageName() { return installerPackageName; }
    public void setInstallerPackageName(String v) { installerPackageName = v; }
}
