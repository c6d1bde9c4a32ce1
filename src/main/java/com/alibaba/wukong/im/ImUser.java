/*
 * Holds one user's profile and alias data as a serializable value, and implements User through
 * plain getters over public fields. Three factories build it from a local UserRecord, a
 * ProfileModel or an AliasModel. Each fills only the fields its source carries, so a user built
 * from an alias has no nickname, and one built from a profile has no alias. copyFrom overwrites
 * the profile part from another instance. Identity in equals and hashCode rests on mOpenId alone.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.idl.user.models.AliasModel;
import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.alibaba.wukong.im.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ImUser implements User, Serializable {
    /**
     * The only field that equals and hashCode compare.
     */
    public long mOpenId;
    /**
     * Exposed as version().
     */
    public long mTag;
    public String mNickname;
    protected String mNicknamePinyin;
    public int mGender;
    public String mAvatar;
    public String mRemark;
    public long mBirthday;
    public String mCountryCode;
    public String mMobile;
    public String mCity;
    protected boolean active;
    /**
     * Parsed extension key/value pairs; may be null, in which case both extension getters return
     * null.
     */
    public Map<String, String> mExtension;

    public String mAlias;
    public String mAliasPinyin;
    public String mRemarkSound;
    /**
     * Alias extension map, filled only by fromAliasModel.
     */
    public Map<String, String> remarkExtensions;

    // ///////////////////////////////////////////////////////////////
    // User implementation
    // ///////////////////////////////////////////////////////////////
    @Override
    public long openId() {
        return mOpenId;
    }

    @Override
    public long version() {
        return mTag;
    }

    @Override
    public String nickname() {
        return mNickname;
    }

    @Override
    public String nicknamePinyin() {
        return mNicknamePinyin;
    }

    @Override
    public int gender() {
        return mGender;
    }

    @Override
    public String avatar() {
        return mAvatar;
    }

    @Override
    public String remark() {
        return mRemark;
    }

    @Override
    public long birthday() {
        return mBirthday;
    }

    @Override
    public String city() {
        return mCity;
    }

    @Override
    public String countryCode() {
        return mCountryCode;
    }

    @Override
    public String mobile() {
        return mMobile;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String extension(String key) {
        return mExtension == null ? null : mExtension.get(key);
    }

    @Override
    public Map<String, String> extension() {
        // Returns this user's own map rather than a copy, so changes made by the caller show up
        // here.
        return mExtension == null ? null : mExtension;
    }

    @Override
    public String alias() {
        return mAlias;
    }

    @Override
    public String aliasPinyin() {
        return mAliasPinyin;
    }

    @Override
    public String remarkSound() {
        return mRemarkSound;
    }

    @Override
    public String remarkExtension(String key) {
        return remarkExtensions == null ? null : remarkExtensions.get(key);
    }

    @Override
    public Map<String, String> remarkExtension() {
        // Also returns the stored map itself, not a copy.
        return remarkExtensions == null ? null : remarkExtensions;
    }

    // ///////////////////////////////////////////////////////////////
    // Building method
    // ///////////////////////////////////////////////////////////////
    protected static ImUser fromRecord(UserRecord record) {
        if (record == null) {
            return null;
        }

        ImUser user = new ImUser();
        user.mOpenId = record.mOpenId;
        user.mTag = record.mTag;
        user.mNickname = record.mNickname;
        user.mNicknamePinyin = record.mNicknamePinyin;
        user.mGender = record.mGender;
        user.mAvatar = record.mAvatar;
        user.mRemark = record.mRemark;
        user.mBirthday = record.mBirthday;
        user.mCity = record.mCity;
        user.mCountryCode = record.mCountryCode;
        user.mMobile = record.mMobile;
        // The record stores the flag as an integer; only exactly 1 means active, so 0, 2 or -1 all
        // give false.
        user.active = (1 == record.mIsActive);
        // The record holds extensions as a JSON string, which is parsed here into a map.
        user.mExtension = Utils.fromJson(record.mExtension);

        user.mAlias = record.mAlias;
        user.mAliasPinyin = record.mAliasPinyin;
        user.mRemarkSound = record.mRemarkSound;
        user.remarkExtensions = Utils.fromJson(record.mRemarkExtension);

        return user;
    }

    protected static ImUser fromProfileModel(ProfileModel model) {
        if (model == null) {
            return null;
        }

        ImUser user = new ImUser();
        user.mOpenId = Utils.longValue(model.openId);
        user.mTag = Utils.longValue(model.ver);
        user.mNickname = model.nick;
        user.mNicknamePinyin = model.nickPinyin;
        user.mGender = Utils.intValue(model.gender);
        user.mAvatar = model.avatar;
        user.mRemark = model.remark;
        user.mBirthday = Utils.longValue(model.dob);
        user.mCity = model.city;
        // The model's stateCode fills the country code.
        user.mCountryCode = model.stateCode;
        user.mMobile = model.mobile;
        user.active = model.isActive;
        user.mExtension = Utils.fromJson(model.extension);

        return user;
    }

    protected static ImUser fromAliasModel(AliasModel model) {
        if (model == null) {
            return null;
        }

        ImUser user = new ImUser();
        user.mOpenId = Utils.longValue(model.openId);
        user.mAlias = model.alias;
        user.mAliasPinyin = model.pinyin;
        user.mRemarkSound = model.audio;
        // The alias model already carries a map, which is shared as is, unlike the JSON parsing in
        // the other two factories.
        user.remarkExtensions = model.extension;

        return user;
    }

    /**
     * Copies only the profile fields; the alias fields and remarkExtensions keep their current
     * values. mExtension gets a new HashMap, so later edits to the source map do not reach this
     * user.
     */
    public void copyFrom(ImUser user) {
        if (user == null) {
            return;
        }

        this.mOpenId = user.mOpenId;
        this.mTag = user.mTag;
        this.mNickname = user.mNickname;
        this.mNicknamePinyin = user.mNicknamePinyin;
        this.mGender = user.mGender;
        this.mAvatar = user.mAvatar;
        this.mRemark = user.mRemark;
        this.mBirthday = user.mBirthday;
        this.mCity = user.mCity;
        this.mCountryCode = user.mCountryCode;
        this.mMobile = user.mMobile;
        this.active = user.active;

        this.mExtension = user.mExtension == null ? null : new HashMap<String, String>(user.mExtension);
    }

    @Override
    public boolean equals(Object other) {
        // Two users with the same openId are equal whatever their other fields hold; because of
        // instanceof, a subclass instance can also compare equal.
        if (this != other) {
            if (other == null || !(other instanceof ImUser)) {
                return false;
            }

            if (((ImUser) other).openId() != this.mOpenId) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, e.g. openId 1 gives
        // 31 × 17 + 1 = 528. Like equals, it depends only on mOpenId.
        result = 31 * result + (int) (this.mOpenId ^ (this.mOpenId >>> 32));
        return result;
    }
}
