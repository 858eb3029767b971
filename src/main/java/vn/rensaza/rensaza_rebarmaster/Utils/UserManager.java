/*
 * Creates user records under the Realtime Database node Users, reads one record or all of them
 * into ModelUser objects, and derives a licence state from a record, using FirebaseAuth for login
 * state. Reads are asynchronous single-value listeners. Each listener reports to the callback
 * stored in a field when the response arrives, so a second call to the same method before the
 * first answers sends both results to the newer callback. Absent string fields come back as null,
 * and absent or non-integer numeric fields come back as 0.
 */
package vn.rensaza.rensaza_rebarmaster.Utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import app.billing.LicenseState;
import app.database.AppSettings;

import vn.rensaza.rensaza_rebarmaster.Model.ModelUser;

public class UserManager {
    private CreateUserCallback createUserListener;
    private FirebaseUser firebaseUser;
    private FirebaseAuth auth;
    private DatabaseReference usersRef;
    /**
     * Reused by every getAllUsers call: it is cleared and refilled, and this same list object is
     * handed to the callback each time.
     */
    private ArrayList<ModelUser> users = new ArrayList<>();
    private ModelUser currentUser;
    private UsersCallback usersListener;
    private UserCallback userListener;

    /**
     * The context is not used. Both Firebase references are resolved once here.
     */
    public UserManager(Context context) {
        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        auth = FirebaseAuth.getInstance();
    }

    /**
     * The database returns whole numbers as Long. A missing, fractional or text value gives 0, so
     * a stored 1.5 reads as 0.
     */
    private long getLongValue(String key, DataSnapshot dataSnapshot) {
        long value = 0;
        Object object = dataSnapshot.child(key).getValue();
        if (object instanceof Long) {
            value = (long) object;
        }
        return value;
    }

    /**
     * The empty string is returned only for a null snapshot. An absent child makes getValue return
     * null instead.
     */
    private String getStringValue(String key, DataSnapshot dataSnapshot) {
        String value = "";
        if (dataSnapshot != null) {
            value = dataSnapshot.child(key).getValue(String.class);
        }
        return value;
    }

    public void signOut() {
        if (auth != null) {
            auth.signOut();
        }

    }

    /**
     * push().getKey() makes a new unique key locally, without a server round trip. The record's
     * licence period is 2,592,000,000 ms, which is 30 × 86,400,000.
     */
    public void createUser(String deviceId, String deviceEmail, CreateUserCallback callback) {
        createUserListener = callback;
        try {
            String newUid = usersRef.push().getKey();
            if (newUid != null) {
                // Thời hạn license: 30 ngày (ms)
                ModelUser addedUser = new ModelUser(newUid, deviceId, deviceEmail, AppUtils.currentTimeMillis(), 2592000000L);
                usersRef.child(newUid).setValue(addedUser);
                // Called as soon as the asynchronous setValue is issued, without waiting for the
                // server to confirm the write.
                createUserListener.onUserCreated(addedUser);
            } else {
                createUserListener.onCreateFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            createUserListener.onCreateFailed();
        }
    }

    public void getUser(String firebaseId, UserCallback callback) {
        this.userListener = callback;
        //Chỉ lấy 1 uid
        usersRef.keepSynced(true);
        usersRef.child(firebaseId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                currentUser = new ModelUser();
                // A key with no record still arrives here as an empty snapshot. The callback then
                // gets a ModelUser with null strings and zero numbers, not onUserLoadFailed.
                if (dataSnapshot != null) {
                    currentUser.setFirebaseId(getStringValue("firebaseId", dataSnapshot));
                    currentUser.setDeviceId(getStringValue("deviceId", dataSnapshot));
                    currentUser.setDeviceEmail(getStringValue("deviceEmail", dataSnapshot));
                    currentUser.setPhoneNumber(getStringValue("phoneNumber", dataSnapshot));
                    currentUser.setLastSubscription(getLongValue("lastSubscription", dataSnapshot));
                    currentUser.setLicensePeriod(getLongValue("licensePeriod", dataSnapshot));
                    currentUser.setEnabled(getLongValue("enabled", dataSnapshot));
                }
                userListener.onUserLoaded(currentUser);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                userListener.onUserLoadFailed();
            }
        });
    }

    /**
     * Reads the user's record and reports the licence to licenseData: active while the record is
     * enabled and lastSubscription + licensePeriod has not passed. That end is stored as the
     * timestamp the Account tab shows. No key, or a failed read, reports no licence.
     */
    public void checkLicense(String userKey, final LicenseState.LicenseData licenseData) {
        if (userKey.isEmpty()) {
            licenseData.onLicenseChecked(false);
            return;
        }
        getUser(userKey, new UserCallback() {
            @Override
            public void onUserLoaded(ModelUser valueInfo) {
                // For example, lastSubscription 1,000 plus licensePeriod 2,592,000,000 gives an
                // end of 2,592,001,000. The licence stays active while the current time is below
                // that.
                long licenseEnd = valueInfo.getLastSubscription() + valueInfo.getLicensePeriod();
                AppSettings.setTimestamp(licenseEnd);
                licenseData.onLicenseChecked(valueInfo.getEnabled() == ModelUser.USER_ENABLED
                        && AppUtils.currentTimeMillis() < licenseEnd);
            }

            @Override
            public void onUserLoadFailed() {
                licenseData.onLicenseChecked(false);
            }
        });
    }

    public void getAllUsers(UsersCallback callback) {
        this.usersListener = callback;
        usersRef.keepSynced(true);
        usersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    users.clear();
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        if (data != null) {
                            try {
                                ModelUser user = new ModelUser();
                                user.setFirebaseId(getStringValue("firebaseId", data));
                                user.setDeviceId(getStringValue("deviceId", data));
                                user.setDeviceEmail(getStringValue("deviceEmail", data));
                                user.setPhoneNumber(getStringValue("phoneNumber", data));
                                user.setLastSubscription(getLongValue("lastSubscription", data));
                                user.setLicensePeriod(getLongValue("licensePeriod", data));
                                user.setEnabled(getLongValue("enabled", data));
                                users.add(user);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Stops the loop at the first record that fails. Users read before
                                // it are kept and still reported.
                                break;
                            }
                        }
                    }
                    Log.d("UsersManager", "onDataChange: số users : " + users.size());
                    usersListener.onUsersLoaded(users);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                usersListener.onUsersLoadFailed();
            }
        });
    }

    public boolean isLoggedIn() {
        boolean isLoggedIn = false;
        if (auth != null) {
            // Also stores the signed-in user in firebaseUser, which only this method refreshes.
            firebaseUser = auth.getCurrentUser();
            if (firebaseUser != null)
                isLoggedIn = true;
        }
        return isLoggedIn;
    }

    /**
     * Receives the shared users list from getAllUsers.
     */
    public interface UsersCallback {
        void onUsersLoaded(ArrayList<ModelUser> users);

        void onUsersLoadFailed();
    }

    /**
     * Receives one ModelUser from getUser, filled with defaults when the record is absent.
     */
    public interface UserCallback {

        void onUserLoaded(ModelUser valueInfo);

        void onUserLoadFailed();
    }

    /**
     * Gets onUserCreated once the write has been issued, or onCreateFailed when no key is produced
     * or an exception occurs.
     */
    public interface CreateUserCallback {

        void onUserCreated(ModelUser addedUser);

        void onCreateFailed();
    }
}
