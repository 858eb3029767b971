/*
 * Gates app start. On first launch it shows an intro dialog. Until one data sync has succeeded it
 * offers a download button that runs SyncDataManager. Once synced, it goes straight to
 * Activity_Main when a Firebase user is already signed in, or else offers Google sign-in. The
 * sign-in path runs a button click, a Google sign-out, the account picker and onActivityResult,
 * then looks up stored users by email and a device ID built from Build fields, creates a user when
 * none matches, and finally signs in to Firebase with the Google ID token. The views are looked up
 * again after every setContentView, and the Google client must be built before the picker is
 * launched.
 */
package vn.rensaza.rensaza_rebarmaster.Activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.ArrayList;

import app.account.IntroDialogFragment;
import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.database.SyncDataManager;
import app.database.RebarTables;
import vn.rensaza.rensaza_rebarmaster.Model.ModelUser;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.UserManager;

public class Activity_Manager extends AppCompatActivity {

    private static final String TAG = "Activity_Manager";

    private FirebaseAuth auth;
    /**
     * Cached signed-in Firebase user; null sends routeByAuthState to the sign-in screen, and it is
     * refreshed after a successful credential sign-in.
     */
    private FirebaseUser firebaseUser;
    private RebarDbHelper dbHelper;
    /**
     * Built once in onCreate by buildDeviceId and matched, together with the email, against each
     * stored user.
     */
    private String deviceId;
    private View waitingLayout;
    private TextView waitingText, managerTitle, managerInfo;
    private Button downloadButton,             // state 0
            googleButton;           // state 1
    private GoogleSignInClient googleClient;
    /**
     * Account picked in the Google chooser; it is set in onActivityResult and read by
     * checkGoogleEmail, createUser and authenticateWithGoogle, so those run only after a non-null
     * pick.
     */
    private GoogleSignInAccount googleAccount;
    private UserManager userRepository;
    private SyncDataManager syncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Settings and the table context are set up before any flag is read below, since every
        // branch queries AppSettings.
        AppSettings.initialize(getApplicationContext());
        RebarTables.setContext(getApplicationContext());
        initDbHelper();
        auth = FirebaseAuth.getInstance();
        firebaseUser = auth.getCurrentUser();
        userRepository = new UserManager(this);
        deviceId = buildDeviceId();

        // Kiểm tra lần đầu tiên mở ứng dụng
        if (AppSettings.isFirstTimeLaunch()) {

            initLayout();
            showIntroDialog();
            // showIntroDialog writes this flag back to true, so this false has to come after that
            // call to leave the intro shown only once.
            AppSettings.setFirstTimeLaunch(false);
        }
        // Kiểm tra đã syncing data lần nào chưa
        if (!AppSettings.isDataSynced()) {

            // Until one sync has succeeded, the synced flag stays false and the download button is
            // shown on every launch. Only onSyncComplete sets it true.
            initLayout();
            setManagerState(0);
            bindDownloadClick();
        } else {
            // Already synced: skip the download screen and choose between Google sign-in and
            // Activity_Main.
            routeByAuthState();
        }

    }

    /**
     * Each call inflates a fresh layout, so bindViews has to follow to point the view fields at
     * the new instances before any of them is touched.
     */
    private void initLayout() {
        setContentView(R.layout.activity_manager);
        bindViews();
    }
    private void startSync() {
        // The waiting overlay and its text are handed to the sync manager so it can show progress
        // there; the instance is kept in syncTask.
        syncTask = new SyncDataManager(this, waitingLayout, waitingText);
        // The download button was disabled in the click handler, and both outcomes re-enable it,
        // so a retry is possible after a failure.
        syncTask.startSync(0,new SyncDataManager.SyncListener() {
            @Override
            public void onSyncComplete() {
                downloadButton.setEnabled(true);
                AppSettings.setDataSynced(true);
                Toast.makeText(Activity_Manager.this,getResources().getString(R.string.Toast_syncing_complete),Toast.LENGTH_SHORT).show();
                // After a successful sync the same routing as a synced launch runs, which replaces
                // the layout with the sign-in screen or leaves for Activity_Main.
                routeByAuthState();
            }

            @Override
            public void onSyncFailed() {
                downloadButton.setEnabled(true);
                AppSettings.setDataSynced(false);
                Toast.makeText(Activity_Manager.this,getResources().getString(R.string.Toast_syncing_uncomplete),Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onChangesCounted(int nCount) {
                // không dùng ở đây
            }
        });
    }

    /**
     * kiểm tra user theo Gmail và deviceId, tạo mới nếu chưa có
     */
    private void checkGoogleEmail() {
        Log.d(TAG, "checkGoogleEmail: kiểm tra tài khoản Gmail");

        if (AppUtils.isNetworkConnected(this)) {
            waitingLayout.setVisibility(View.VISIBLE);
            googleButton.setEnabled(false);
            waitingText.setText(getResources().getString(R.string.Status_checking_google_email));

            userRepository.getAllUsers(new UserManager.UsersCallback() {

                @Override
                public void onUsersLoaded(ArrayList<ModelUser> users) {
                    waitingLayout.setVisibility(View.GONE);
                    googleButton.setEnabled(true);
                    // Email and device ID must both match one stored user; otherwise a new user is
                    // created for this pair.
                    int status_code = findMatchingUser(googleAccount.getEmail(), deviceId, users);
                    switch (status_code) {
                        case 0:
                            Log.d(TAG, "onQuery_completed: user chưa có => tạo mới");
                            createUser();
                            break;
                        case 1:
                            managerInfo.setVisibility(View.VISIBLE);
                            managerInfo.setText(getResources().getString(R.string.Toast_user_existed));
                            authenticateWithGoogle(googleAccount);
                            break;
                    }

                }

                @Override
                public void onUsersLoadFailed() {
                    // A failed load only clears the waiting state; no message is shown and the
                    // user can press the Google button again.
                    waitingLayout.setVisibility(View.GONE);
                    googleButton.setEnabled(true);
                }

            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.Toast_network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 0: chưa có
     * 1: có rồi
     */
    private int findMatchingUser(String gmail,String sdeviceId,ArrayList<ModelUser> users) {
        // Linear scan in list order: the first user whose device ID and email both equal the
        // arguments wins, and its Firebase id becomes the cached key as a side effect. Users with
        // a null ID or email are skipped, and an empty list gives 0.
        for (ModelUser user : users){
            String userDeviceId = user.getDeviceId();
            // The stored email is read through getDeviceEmail and compared with the Google account
            // email.
            String usergmail = user.getDeviceEmail();
            if (userDeviceId != null && usergmail != null) {
                if (userDeviceId.equals(sdeviceId)
                        &&usergmail.equals(gmail)) {
                    AppSettings.setCachedKey(user.getFirebaseId());
                    return 1;
                }
            }

        }
        return 0;
    }

    private void createUser() {
        Log.d(TAG, "create_User: tạo user mới");
        if (AppUtils.isNetworkConnected(this)) {
            // buildDeviceId always returns a string starting with "35", so this check passes
            // whenever deviceId was set in onCreate.
            if (deviceId != null) {
                googleButton.setEnabled(false);
                waitingLayout.setVisibility(View.VISIBLE);
                userRepository.createUser(googleAccount.getEmail(), deviceId, new UserManager.CreateUserCallback() {
                    @Override
                    public void onUserCreated(ModelUser newUser) {
                        Log.d(TAG, "onCreate_completed: tạo user thành công");

                        // The new user's Firebase id is cached just as findMatchingUser does for
                        // an existing match, so both paths reach authenticateWithGoogle with the
                        // key set.
                        AppSettings.setCachedKey(newUser.getFirebaseId());
                        managerInfo.setVisibility(View.GONE);
                        waitingLayout.setVisibility(View.GONE);
                        googleButton.setEnabled(true);
                        authenticateWithGoogle(googleAccount);

                    }

                    @Override
                    public void onCreateFailed() {
                        Log.d(TAG, "onCreate_failed: tạo user thất bại");
                        managerInfo.setVisibility(View.VISIBLE);
                        managerInfo.setText(getResources().getString(R.string.Toast_unsuccess_create_user));
                        waitingLayout.setVisibility(View.GONE);
                        googleButton.setEnabled(true);
                    }

                });

            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.Toast_network_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void routeByAuthState() {
        // firebaseUser is read once in onCreate and updated only after a credential sign-in, so a
        // user already signed in from an earlier run goes straight to Activity_Main.
        if (firebaseUser == null) {
            initLayout();
            setManagerState(1);
            bindGoogleButton();
            // The client has to exist before a click on the Google button reaches
            // launchGoogleAccountList, which calls getSignInIntent on it.
            buildGoogleClient();
            return;
        }

        goToMain();


    }

    private void bindGoogleButton() {
        googleButton.setOnClickListener(v -> {

            if (AppUtils.isNetworkConnected(
                    this)) {
                waitingLayout.setVisibility(View.VISIBLE);
                waitingText.setText(getResources().getString(R.string.Status_signing_out));
                // signOut completes asynchronously and hides the overlay in its listener; the
                // picker is launched right after the call is issued, not from that listener.
                signOutGoogle();

                launchGoogleAccountList();
            } else {
                Toast.makeText(this, getResources().getString(R.string.Toast_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void buildGoogleClient() {
        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder();

        // Requesting an ID token makes the picked account carry the token that
        // authenticateWithGoogle passes to GoogleAuthProvider.
        builder.requestIdToken(getResources().getString(R.string.default_web_client_id));
        builder.requestEmail();
        googleClient = GoogleSignIn.getClient(this, builder.build());
    }

    private void signOutGoogle() {
        // With no client there is nothing to sign out, so only the overlay shown by the click
        // handler is hidden.
        if (googleClient != null) {
            googleClient.signOut()
                    .addOnCompleteListener(this, task -> {
                                waitingLayout.setVisibility(View.GONE);
                                if (task.isSuccessful()) {
                                    Log.d(TAG, "onComplete: đã SignOut google account");
                                }
                            }
                    );
        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    private void bindDownloadClick() {
        downloadButton.setOnClickListener(v -> {
            if (AppUtils.isNetworkConnected(
                    this)) {
                // The button stays disabled until SyncListener reports success or failure, so
                // repeated taps do not start further syncs meanwhile.
                downloadButton.setEnabled(false);
                startSync();
            } else {
                Toast.makeText(this, getResources().getString(R.string.Toast_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
    private String buildDeviceId() {
        // The ID is "35" followed by 13 digits, each the length of one Build field modulo 10, in
        // the listed order, for 15 characters in all. For example, a BOARD of 12 characters gives
        // 2 as the first digit, and a BRAND of "samsung" (7 characters) gives 7 as the second.
        // Only field lengths matter, so the value is the same on every launch of one build.
        return "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10;

    }

    private void authenticateWithGoogle(GoogleSignInAccount account) {
        Log.d(TAG, "authenticateWithGoogle: xác thực bằng Google account : " + account.getId());

        if (AppUtils.isNetworkConnected(this)) {
            waitingLayout.setVisibility(View.VISIBLE);
            waitingText.setText(getResources().getString(R.string.Status_signing_in));
            // The ID token exists because buildGoogleClient requested it; the access-token
            // argument is null.
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            auth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
                        waitingLayout.setVisibility(View.GONE);
                        if (task.isSuccessful()) {
                            Log.d(TAG, "authenticateWithGoogle: xác thực thành công");
                            // The cached user is refreshed before leaving, keeping firebaseUser in
                            // step with auth.
                            firebaseUser = auth.getCurrentUser();
                            managerInfo.setVisibility(View.GONE);
                            goToMain();

                        } else {
                            // On failure the sign-in button is shown again so the user can pick
                            // another account.
                            setManagerState(1);
                            managerInfo.setVisibility(View.VISIBLE);
                            managerInfo.setText(getResources().getString(R.string.Toast_unsuccess_sign_in));
                        }
                    }
            );

        } else {
            Toast.makeText(this, getResources().getString(R.string.Toast_network_error), Toast.LENGTH_SHORT).show();
        }
    }

    // 0: nút tải dữ liệu, 1: nút đăng nhập Google, 2: ẩn cả hai nút, 3: lỗi
    private void setManagerState(int state) {

        switch (state) {

            case 0:
                googleButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                managerTitle.setText(getResources()
                        .getString(R.string.Label_manager_welcome));
                break;
            case 1:
                googleButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                managerTitle.setText(getResources()
                        .getString(R.string.Label_manager_enter));
                break;
            case 2:
                googleButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                managerTitle.setText(getResources()
                        .getString(R.string.Label_manager_enter));
                break;
            case 3:
                googleButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                managerTitle.setText(getResources()
                        .getString(R.string.Label_manager_error));
                break;
            default:

                break;
        }
    }

    private void showIntroDialog() {
        DialogFragment introDialog = IntroDialogFragment.newInstance();
        introDialog.show(getFragmentManager(), "DialogFragment_Intro");
        AppSettings.setFirstTimeLaunch(true);

    }

    private void goToMain() {
        Intent gotoMain = new Intent(Activity_Manager.this, Activity_Main.class);
        startActivity(gotoMain);
        // finish removes this screen from the back stack, so Back from Activity_Main does not
        // return here.
        finish();
    }

    private void bindViews() {
        waitingLayout = findViewById(R.id.lay_waiting);
        waitingText = findViewById(R.id.tv_waiting_content);
        managerTitle = findViewById(R.id.tv_manager_title);
        managerInfo = findViewById(R.id.tv_manager_info);
        downloadButton = findViewById(R.id.btn_download);
        googleButton = findViewById(R.id.btn_google_account);
    }

    private void initDbHelper() {

        // The helper is obtained once per activity through RebarDbHelper.getInstance.
        if (dbHelper == null) {
            dbHelper = RebarDbHelper.getInstance(this);
        }

    }



    public void launchGoogleAccountList() {

        Log.d(TAG, "launchGoogleAccountList: launch google email list");
        Intent i = googleClient.getSignInIntent();
        // Request code 100 is the one onActivityResult checks; googleClient must be non-null,
        // which holds only after buildGoogleClient.
        startActivityForResult(i, 100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: khi chọn tài khoản Google đăng nhập trả về kết quả");

        // Results for any other request code are ignored.
        if (requestCode != 100) return;
        Task<GoogleSignInAccount> task = null;
        task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which lands in
            // the catch and shows the sign-in failure text.
            googleAccount = task.getResult(ApiException.class);
            if (googleAccount != null) {
                Log.d(TAG, "onActivityResult: Gmail trả về : " + googleAccount.getEmail());
                checkGoogleEmail();
            }
        } catch (ApiException e) {
            e.printStackTrace();
            managerInfo.setVisibility(View.VISIBLE);
            managerInfo.setText(getResources().getString(R.string.Toast_unsuccess_sign_in));
        }
    }

}
