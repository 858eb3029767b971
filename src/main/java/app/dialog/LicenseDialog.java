package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import app.database.AppSettings;

import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;

/**
 * Offers three license actions: payment goes through OnLicenseListener, while call and SMS are
 * started here through AppUtils.
 */
public class LicenseDialog extends Dialog {

    private Context context;

    private Button payButton;
    private Button callButton;
    private Button smsButton;

    private OnLicenseListener listener;

    public LicenseDialog(Context context, OnLicenseListener listener) {
        super(context);

        this.context = context;

        setContentView(R.layout.dialog_license);
        payButton = (Button) findViewById(R.id.btn_pay_gp);
        callButton = (Button) findViewById(R.id.btn_call);
        smsButton = (Button) findViewById(R.id.btn_sms);

        this.listener = listener;

        setupClickListeners();
    }

    /**
     * Đóng hộp thoại
     */
    private void closeDialog() {
        cancel();
    }

    /**
     * Tạo sự kiện lắng nghe cho các nút bấm
     */
    private void setupClickListeners() {

        // Nếu muốn thanh toán
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener runs before the dialog closes.
                listener.onPayRequested();

                closeDialog();
            }
        });

        // Nếu muốn gọi điện
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dialPhone(context);

                closeDialog();
            }
        });

        // Nếu muốn gửi SMS
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nội dung chuỗi SMS cần gửi
                String smsBody = context.getResources()
                        .getString(R.string.Sms_body, AppSettings.getCachedText());

                // The body is the Sms_body template filled with AppSettings.getCachedText().
                AppUtils.sendSms(context, smsBody);

                closeDialog();
            }
        });
    }

    /**
     * Trình lắng nghe khi người dùng cần một hành động sau khi lựa chọn một trong các nút
     * trong hộp thoại
     */
    public interface OnLicenseListener {
        void onPayRequested();
    }
}
