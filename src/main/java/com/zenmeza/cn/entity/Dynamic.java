/*
 * Holds one feed entry as a serializable bean: who posted it and when, text or voice content,
 * location, images, files, like and reply counts, related customers, opportunities and contacts,
 * mentioned users, and optional follow-up, reminder and work-report data. The int type selects the
 * kind of entry from the TYPE_ constants, and a forward points at another Dynamic through refId
 * and refDynamic. Apart from equals, hashCode and toString, every method is a plain getter or
 * setter with no checks, so keeping type, channel and the optional fields consistent is left to
 * callers. Identity rests on the dynId string alone.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

public class Dynamic implements Serializable {

    /**
     * The fixed stream class id keeps previously serialized instances readable after fields are
     * added; fields missing from the old data read back as null, 0 or false.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 普通动态
     */
    public static final int TYPE_NORMAL = 1;

    /**
     * 转发
     */
    public static final int TYPE_FORWARD = 2;

    /**
     * 跟进
     */
    public static final int TYPE_RECORD = 3;

    /**
     * 知识库
     */
    public static final int TYPE_KNOWLEDGE = 4;


    /**
     * 联系人
     */
    public static final int TYPE_LINKMAN = 5;


    /**
     * 拜访
     */
    public static final int TYPE_VISIT = 6;

    /**
     * 米多荣客户
     */
    public static final int TYPE_CUSTOM = 7;

    /**
     * 工作报告
     */
    public static final int TYPE_WORKREPORT = 8;

    /**
     * 是否是默认主题动态(是)
     */
    public static final int FAV_STATE_1 = 1;
    /**
     * 是否是默认主题动态(否)
     */
    public static final int FAV_STATE_0 = 0;

    /**
     * 我关注的动态
     */
    public static String TYPE_SHARE = "0";

    /**
     * 用户上下班打卡状态   0未打卡，1已打卡
     */
    public static final String UP_STATE_0 = "0";
    /**
     * Matched against the String upState, so compare with equals("1"); an unset upState is null
     * and matches neither constant.
     */
    public static final String UP_STATE_1 = "1";

    /**
     * 动态状态
     */
    private int state;//0:私有  1:公开
    /**
     * 动态id
     */
    private String dynId;
    /**
     * 内容
     */
    private String content;

    /**
     * 动态创建人ID（发布人）
     */
    private String createUserId;

    /**
     * 动态创建人姓名（发布人）
     */
    private String createUserName;

    /**
     * 动态创建人头像（发布人）
     */
    private String createUserFace;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 渠道,0:文字1:语音
     */
    private String channel;

    /**
     * 所在范围,0:私有  1:公开 2：仅上级（也就是老板和上级，设置了上级关系的）
     */
    private String range;

    /**
     * 位置地址
     */
    private String location;
    /**
     * 经度
     */
    private Double longitude;

    /**
     * 纬度
     */
    private Double latitude;

    /**
     * 语音 相对路径
     */
    private String voicePath;

    /**
     * 语音 大小
     */
    private String voiceSize;


    /**
     * 语音 时长
     */
    private String voiceDuration;

    /**
     * 动态类型
     */
    private int type;

    /**
     * 是否是默认主题动态
     */
    private int favState;

    /**
     * 指向Id（当动态是转发类型时，真实转发的是refId对应的动态）
     */
    private String refId;

    /**
     * 动态图片
     */
    private List<DynImg> dynImg;


    /**
     * 缩略图
     */
    private String dynthumb;

    /**
     * 点赞数量
     */
    private int upNum;

    /**
     * 点赞状态
     */
    private String upState;

    /**
     * 评论数量
     */
    private int replyNum;

    /**
     * 关联客户
     */
    private List<Custom> relationCustom;

    /**
     * 关联商机
     */
    private List<Business> relationChance;

    /**
     * 关联客户联系人
     */
    private List<Contact> relationContact;

    /**
     * Another Dynamic held by reference for entries built on a second one. toString prints it in
     * full, so a chain of refDynamic links must end rather than loop back.
     */
    private Dynamic refDynamic;



    /**
     * @ 的人
     */
    private List<DynamicAt> atDynamics;


    /**
     * @的人(暂定)
     */
    private List<User> users;


    /**
     * 跟进记录内容
     */
    private String contentFile;

    /**
     * 电话
     */
    private String phone;

    /**
     *  这个属性主要是自己自己拼的，stae = "0";
     *  讨论组的id(是type = 4的)，也就是讨论组创建的动态块
     *  type=0 讨论组不用设置此标签，默认为0或""
     */
    private String remindId;

    /**
     * 多媒体集合
     */
    private List<DynFile> fileList;

    /**
     * Independent of remindId; neither setter touches the other, and toString prints neither.
     */
    private String remindTex;

    /**
     * 跟进记录的时间格式
     */
    private String followTime;

    /**
     * Only a reference: nothing ties it to TYPE_WORKREPORT, so it can be null on a work-report
     * entry and set on any other type.
     */
    private DynWorkReport dynWorkReport;//动态工作报告内容

    /**
     * 点评的内容
     */
    DynWorkReport.MarkerInfo markerInfoEnty;

    /**
     * 自定义的标题
     */
    private String recordLabel;

    public String getFollowTime() {
        return followTime;
    }

    public void setFollowTime(String followTime) {
        this.followTime = followTime;
    }

    public String getRemindTex() {
        return remindTex;
    }

    public void setRemindTex(String remindTex) {
        this.remindTex = remindTex;
    }

    public String getContentFile() {
        return contentFile;
    }

    public void setContentFile(String contentFile) {
        this.contentFile = contentFile;
    }

    /**
     * Null until set; nothing initializes it to an empty list.
     */
    public List<DynFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<DynFile> fileList) {
        this.fileList = fileList;
    }

    public String getDynId() {
        return dynId;
    }

    public void setDynId(String dynId) {
        this.dynId = dynId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the raw channel string; nothing keeps voicePath, voiceSize or voiceDuration in step
     * with it.
     */
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Boxed Double: this returns null when no location was set, and unboxing that null into a
     * double throws NullPointerException.
     */
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Set separately from longitude, so one may be null while the other holds a value.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getVoiceSize() {
        return voiceSize;
    }

    public void setVoiceSize(String voiceSize) {
        this.voiceSize = voiceSize;
    }

    public String getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(String voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    /**
     * Returns the raw int. Nothing limits it to the TYPE_ constants 1 to 8, and an unset instance
     * returns 0, which matches none of them.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * refId and refDynamic are set separately; nothing checks that refDynamic's dynId equals
     * refId.
     */
    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public List<DynImg> getDynImg() {
        return dynImg;
    }

    public void setDynImg(List<DynImg> dynImg) {
        this.dynImg = dynImg;
    }

    public int getUpNum() {
        return upNum;
    }

    public void setUpNum(int upNum) {
        this.upNum = upNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateUserFace() {
        return createUserFace;
    }

    public void setCreateUserFace(String createUserFace) {
        this.createUserFace = createUserFace;
    }

    /**
     * Lists are stored and returned as the same reference, so changes a caller makes to a returned
     * list show up in this object.
     */
    public List<Custom> getRelationCustom() {
        return relationCustom;
    }

    public void setRelationCustom(List<Custom> relationCustom) {
        this.relationCustom = relationCustom;
    }

    /**
     * Serializing this object also writes every list here, refDynamic and dynWorkReport, so their
     * contents must be serializable when present.
     */
    public List<Business> getRelationChance() {
        return relationChance;
    }

    public void setRelationChance(List<Business> relationChance) {
        this.relationChance = relationChance;
    }

    public List<Contact> getRelationContact() {
        return relationContact;
    }

    public void setRelationContact(List<Contact> relationContact) {
        this.relationContact = relationContact;
    }

    /**
     * range is a String while state is an int, though both use 0 and 1; the two are stored and
     * read independently.
     */
    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getUpState() {
        return upState;
    }

    public void setUpState(String upState) {
        this.upState = upState;
    }

    public Dynamic getRefDynamic() {
        return refDynamic;
    }

    public void setRefDynamic(Dynamic refDynamic) {
        this.refDynamic = refDynamic;
    }

    /**
     * atDynamics and users are two separate lists of mentioned people; setting one leaves the
     * other unchanged.
     */
    public List<DynamicAt> getAtDynamics() {
        return atDynamics;
    }

    public void setAtDynamics(List<DynamicAt> atDynamics) {
        this.atDynamics = atDynamics;
    }

    /**
     * Compare with FAV_STATE_1 and FAV_STATE_0; an unset instance returns 0, the same as
     * FAV_STATE_0.
     */
    public int getFavState() {
        return favState;
    }

    public void setFavState(int favState) {
        this.favState = favState;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDynthumb() {
        return dynthumb;
    }

    public void setDynthumb(String dynthumb) {
        this.dynthumb = dynthumb;
    }

    public String getRecordLabel() {
        return recordLabel;
    }

    public void setRecordLabel(String recordLabel) {
        this.recordLabel = recordLabel;
    }

    public DynWorkReport getDynWorkReport() {
        return dynWorkReport;
    }

    public void setDynWorkReport(DynWorkReport dynWorkReport) {
        this.dynWorkReport = dynWorkReport;
    }

    /**
     * markerInfoEnty has package access, so classes in this package can also read or replace it
     * directly, without this getter or its setter.
     */
    public DynWorkReport.MarkerInfo getMarkerInfoEnty() {
        return markerInfoEnty;
    }

    public void setMarkerInfoEnty(DynWorkReport.MarkerInfo markerInfoEnty) {
        this.markerInfoEnty = markerInfoEnty;
    }

    /**
     * Builds one line from most fields, quoting string values. It leaves out remindId, remindTex,
     * followTime, recordLabel, dynWorkReport and markerInfoEnty, and prints the lists and
     * refDynamic through their own toString, so the output grows with nested content.
     */
    @Override
    public String toString() {
        return "Dynamic{" +
                "state=" + state +
                ", dynId='" + dynId + '\'' +
                ", content='" + content + '\'' +
                ", createUserId='" + createUserId + '\'' +
                ", createUserName='" + createUserName + '\'' +
                ", createUserFace='" + createUserFace + '\'' +
                ", createTime='" + createTime + '\'' +
                ", channel='" + channel + '\'' +
                ", range='" + range + '\'' +
                ", location='" + location + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", voicePath='" + voicePath + '\'' +
                ", voiceSize='" + voiceSize + '\'' +
                ", voiceDuration='" + voiceDuration + '\'' +
                ", type=" + type +
                ", favState=" + favState +
                ", refId='" + refId + '\'' +
                ", dynImg=" + dynImg +
                ", dynthumb='" + dynthumb + '\'' +
                ", upNum=" + upNum +
                ", upState='" + upState + '\'' +
                ", replyNum=" + replyNum +
                ", relationCustom=" + relationCustom +
                ", relationChance=" + relationChance +
                ", relationContact=" + relationContact +
                ", refDynamic=" + refDynamic +
                ", atDynamics=" + atDynamics +
                ", users=" + users +
                ", contentFile='" + contentFile + '\'' +
                ", phone='" + phone + '\'' +
                ", fileList=" + fileList +
                '}';
    }

    /**
     * Two entries are equal only when this dynId is non-null and equals the other's getDynId();
     * content is ignored. For example, two objects with dynId "42" and different text are equal,
     * while two with null dynId are equal only if they are the same object.
     */
    @Override
    public boolean equals(Object o) {
        // The same object counts as equal even when dynId is null, which keeps equals reflexive.
        if (this == o) return true;
        if (!(o instanceof Dynamic)) return false;
        Dynamic dynamic = (Dynamic) o;
        // Reads the other side through getDynId(), so a subclass that overrides it changes the
        // comparison.
        return this.dynId != null && this.dynId.equals(dynamic.getDynId());
    }

    /**
     * Hashes dynId alone, and gives 0 for null, matching equals because equal objects share a
     * non-null dynId. Changing dynId while the object sits in a HashSet or is a HashMap key leaves
     * it in the wrong bucket, so set the id before inserting it.
     */
    @Override
    public int hashCode() {
        return dynId != null ? dynId.hashCode() : 0;
    }

    /**
     * Nothing derives remindId from type or state, so callers must set it themselves.
     */
    public String getRemindId() {
        return remindId;
    }

    public void setRemindId(String remindId) {
        this.remindId = remindId;
    }
}
