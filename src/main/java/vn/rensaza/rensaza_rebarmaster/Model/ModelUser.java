package vn.rensaza.rensaza_rebarmaster.Model;

import androidx.annotation.Keep;

/**
 * Keep stops shrinking from renaming these members, because Firebase maps them by property name.
 */
@Keep
public class ModelUser {
    /**
     * Values for Enabled, which defaults to USER_ENABLED. They are widened to long when stored.
     */
    public static final int USER_ENABLED = 1;
    public static final int USER_DISABLE = 0;

    // FireBase ID
    private String FirebaseId;
    // Email
    private String DeviceEmail;
    // ID của thiết bị
    private String DeviceId;
    // Tình trạng enable của người dùng
    private long Enabled = USER_ENABLED;
    // Thời gian mua giấy phép sử dụng
    private long LastSubscription;
    // Khoảng bao lâu người dùng mới phải mua lại giấy phép một lần
    private long LicensePeriod;
    // Số điện thoại người dùng
    private String PhoneNumber = "";

    /**********Constructor cho Firebase*************/
    public ModelUser() {
    }

    /**
     * nextReg is stored as LicensePeriod. Enabled keeps USER_ENABLED, and PhoneNumber stays ""
     * rather than null.
     */
    public ModelUser(String fbId, String deviceEmail, String deviceId, long lastReg, long nextReg) {
        FirebaseId = fbId;
        DeviceId = deviceId;
        DeviceEmail = deviceEmail;
        LastSubscription = lastReg;
        LicensePeriod = nextReg;
    }

    /***********Getter**********/
    public String getDeviceEmail() {
        return DeviceEmail;
    }
    public String getDeviceId() {
        return DeviceId;
    }
    public long getEnabled() {
        return Enabled;
    }
    public String getFirebaseId() {
        return FirebaseId;
    }
    public long getLastSubscription() {
        return LastSubscription;
    }
    public long getLicensePeriod() {
        return LicensePeriod;
    }
    public String getPhoneNumber() {
        return PhoneNumber;
    }
    /****************Setter**************/
    public void setDeviceEmail(String deviceEmail) {
        DeviceEmail = deviceEmail;
    }
    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }
    public void setEnabled(long enabled) {
        Enabled = enabled;
    }
    public void setFirebaseId(String firebaseId) {
        FirebaseId = firebaseId;
    }
    public void setLastSubscription(long lastSubscription) {
        LastSubscription = lastSubscription;
    }
    public void setLicensePeriod(long nextSubscription) {
        LicensePeriod = nextSubscription;
    }
    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }
}
