/*
 * Holds one gateway record as a mutable, serializable value object: network and server settings,
 * radio parameters, credentials, location, version strings, status numbers and timestamps. Each
 * field is private and reached only through a getter and setter pair. Each pair returns or stores
 * the value exactly as given, with no checks or conversion, so callers decide what counts as
 * valid. The only derived output is toString, which lists every field in declaration order.
 * Nothing is shared between instances and no call order is required.
 */
package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * 网关实体
 *
 */
public class TBGateway implements Serializable {

    /**
     * Read through getId and setId. A freshly constructed instance has null here, as with every
     * String field, until a setter runs.
     */
    private String id;
    /**
     * Like every int field in this class, this starts at 0 on a new instance, so an unset value
     * and an explicit 0 cannot be told apart by reading it back.
     */
    private int versionID;
    private String hardwareVersion;
    private String softwareVersion;
    // 静态服务器端口
    private int staticServerPort;
    // 静态服务器地址
    private String staticServerIp;
    private int domainServerPort;
    private String domainName;
    private String localStaticIp;
    // 网关地址
    private String localGateway;
    private String localNetMask;
    /**
     * The capitalised name is kept as written, and its accessors are getDHCPMode and setDHCPMode.
     * The meaning of each number is not defined anywhere in this class.
     */
    private int DHCPMode;

    /**
     * 网关型号
     */
    private String model;
    /**
     * 家庭名称
     */
    private String homeName;
    private String uid;
    private String password;
    private int timezone;
    /**
     * The accessors are getDST and setDST, matching the upper-case field name rather than the
     * usual camel case.
     */
    private int DST;
    private int channel;
    /**
     * Both PAN values are plain ints with no range check, so any value a caller sets is kept and
     * later printed unchanged.
     */
    private int panID;
    private int externalPanID;
    private String securityKey;
    private int masterSlaveFlag;
    private String uploadUser;
    private int activatedState;

    /**
     * 网关IP
     */
    private String ip;
    private String country;
    private String province;
    private String city;
    /**
     * 网关操作系统
     */
    private String os;
    /**
     * The underscore is part of the name, so the accessors are getCoordinator_version and
     * setCoordinator_version; system_version below follows the same pattern.
     */
    private String coordinator_version;
    private String system_version;
    /**
     * A status number with no allowed range enforced here; 0 is also what an instance reports
     * before setOnline is called.
     */
    private int online;
    private String productId;
    /**
     * 网关名称
     */
    private String gatewayName;
    /**
     * 网关启动时间
     */
    private String startTime;
    /**
     * 网关最后一次通信时间
     */
    private String lastCommunicateTime;
    /**
     * 最后一次固件更新时间
     */
    private String softwareVersionUpdateTime;

    /**
     * An int flag set only through setDelFlag; nothing in this class filters or hides records by
     * its value.
     */
    private int delFlag;
    /**
     * Creation and update times are kept as text, not parsed dates, so any format the caller
     * supplies is accepted, and comparing two values compares strings.
     */
    private String createTime;
    private String updateTime;

    public String getId() {
        return id;
    }

    /**
     * Accepts null or any string unchanged, and the same holds for every String setter below;
     * nothing is trimmed or validated.
     */
    public void setId(String id) {
        this.id = id;
    }

    public int getVersionID() {
        return versionID;
    }

    public void setVersionID(int versionID) {
        this.versionID = versionID;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public int getStaticServerPort() {
        return staticServerPort;
    }

    public void setStaticServerPort(int staticServerPort) {
        this.staticServerPort = staticServerPort;
    }

    public String getStaticServerIp() {
        return staticServerIp;
    }

    public void setStaticServerIp(String staticServerIp) {
        this.staticServerIp = staticServerIp;
    }

    public int getDomainServerPort() {
        return domainServerPort;
    }

    public void setDomainServerPort(int domainServerPort) {
        this.domainServerPort = domainServerPort;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getLocalStaticIp() {
        return localStaticIp;
    }

    public void setLocalStaticIp(String localStaticIp) {
        this.localStaticIp = localStaticIp;
    }

    public String getLocalGateway() {
        return localGateway;
    }

    public void setLocalGateway(String localGateway) {
        this.localGateway = localGateway;
    }

    public String getLocalNetMask() {
        return localNetMask;
    }

    public void setLocalNetMask(String localNetMask) {
        this.localNetMask = localNetMask;
    }

    public int getDHCPMode() {
        return DHCPMode;
    }

    /**
     * The parameter shares the field's name, so the this qualifier is what makes the assignment
     * reach the field instead of the parameter itself.
     */
    public void setDHCPMode(int DHCPMode) {
        this.DHCPMode = DHCPMode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public int getDST() {
        return DST;
    }

    public void setDST(int DST) {
        this.DST = DST;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPanID() {
        return panID;
    }

    public void setPanID(int panID) {
        this.panID = panID;
    }

    public int getExternalPanID() {
        return externalPanID;
    }

    public void setExternalPanID(int externalPanID) {
        this.externalPanID = externalPanID;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public int getMasterSlaveFlag() {
        return masterSlaveFlag;
    }

    public void setMasterSlaveFlag(int masterSlaveFlag) {
        this.masterSlaveFlag = masterSlaveFlag;
    }

    public String getUploadUser() {
        return uploadUser;
    }

    public void setUploadUser(String uploadUser) {
        this.uploadUser = uploadUser;
    }

    public int getActivatedState() {
        return activatedState;
    }

    public void setActivatedState(int activatedState) {
        this.activatedState = activatedState;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getCoordinator_version() {
        return coordinator_version;
    }

    public void setCoordinator_version(String coordinator_version) {
        this.coordinator_version = coordinator_version;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getLastCommunicateTime() {
        return lastCommunicateTime;
    }

    public void setLastCommunicateTime(String lastCommunicateTime) {
        this.lastCommunicateTime = lastCommunicateTime;
    }

    public String getSoftwareVersionUpdateTime() {
        return softwareVersionUpdateTime;
    }

    /**
     * Like the other time setters, this stores the text unchanged, with no check that it is a time
     * at all.
     */
    public void setSoftwareVersionUpdateTime(String softwareVersionUpdateTime) {
        this.softwareVersionUpdateTime = softwareVersionUpdateTime;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation in declaration order, wrapping String fields in single
        // quotes and printing int fields bare. A null String prints as 'null' inside the quotes,
        // so a null field reads the same as the text null. For example, an instance with only
        // setId("g1") called starts TBGateway{id='g1', versionID=0, hardwareVersion='null'.
        return "TBGateway{" +
                "id='" + id + '\'' +
                ", versionID=" + versionID +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", staticServerPort=" + staticServerPort +
                ", staticServerIp='" + staticServerIp + '\'' +
                ", domainServerPort=" + domainServerPort +
                ", domainName='" + domainName + '\'' +
                ", localStaticIp='" + localStaticIp + '\'' +
                ", localGateway='" + localGateway + '\'' +
                ", localNetMask='" + localNetMask + '\'' +
                ", DHCPMode=" + DHCPMode +
                ", model='" + model + '\'' +
                ", homeName='" + homeName + '\'' +
                ", uid='" + uid + '\'' +
                ", password='" + password + '\'' +
                ", timezone=" + timezone +
                ", DST=" + DST +
                ", channel=" + channel +
                ", panID=" + panID +
                ", externalPanID=" + externalPanID +
                ", securityKey='" + securityKey + '\'' +
                ", masterSlaveFlag=" + masterSlaveFlag +
                ", uploadUser='" + uploadUser + '\'' +
                ", activatedState=" + activatedState +
                ", ip='" + ip + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", os='" + os + '\'' +
                ", coordinator_version='" + coordinator_version + '\'' +
                ", system_version='" + system_version + '\'' +
                ", online=" + online +
                ", productId='" + productId + '\'' +
                ", gatewayName='" + gatewayName + '\'' +
                ", startTime='" + startTime + '\'' +
                ", lastCommunicateTime='" + lastCommunicateTime + '\'' +
                ", softwareVersionUpdateTime='" + softwareVersionUpdateTime + '\'' +
                ", delFlag=" + delFlag +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}
