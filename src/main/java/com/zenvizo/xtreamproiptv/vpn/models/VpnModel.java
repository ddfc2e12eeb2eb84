/*
 * Plain holder for one saved certificate entry, with a getter and setter per field and no checks
 * or defaults. Fields left unset stay null, and id stays 0.
 */
package com.zenvizo.xtreamproiptv.vpn.models;

/**
 * One saved VPN certificate entry (a row of vpntable in vpndatabase.db).
 */
public class VpnModel {
    /**
     * AddedVpnCertificateActivity passes this to deleteVpn when a row is deleted or replaced by an
     * edit.
     */
    private int id;
    private String fileName;
    /**
     * Handed to the connect and edit screens as the location of the certificate file.
     */
    private String filePath;
    private String username;
    private String name;
    private String profileName;
    private String certificateType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }
}
