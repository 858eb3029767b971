package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Shows four export choices and reports the picked one as a code: 100 Excel, 200 image, 300
 * totalize, 400 cutting list.
 */
public class ExportOptionDialog extends Dialog {

    private Context context;

    private OnExportOptionListener listener;

    private CardView excelCard;
    private CardView imageCard;
    private CardView totalizeCard;
    private CardView cuttingCard;

    private int optionType;

    public ExportOptionDialog(Context context, int optionType, OnExportOptionListener listener) {
        super(context);

        setContentView(R.layout.dialog_export_option);

        this.context = context;
        this.optionType = optionType;

        excelCard = findViewById(R.id.lay_option_1);
        imageCard = findViewById(R.id.lay_option_2);
        totalizeCard = findViewById(R.id.lay_option_3);
        cuttingCard = findViewById(R.id.lay_option_4);

        // Only type 200 fills the cards; any other type leaves them as the layout defines them.
        if (optionType == 200) {
            setupOption(excelCard, R.drawable.img_options_export_excel,
                    R.string.Button_option_excel);
            setupOption(imageCard, R.drawable.img_options_export_image,
                    R.string.Button_option_image);
            setupOption(totalizeCard, R.drawable.img_options_totalize,
                    R.string.Button_option_totalize);
            setupOption(cuttingCard, R.drawable.img_options_cutting,
                    R.string.Button_option_cutting);
        }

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
     * Thiết lập thẻ tương ứng với các tuỳ chọn cho cửa sổ lựa chọn
     * @param optionCard   thẻ dạng CardView cần thiết lập thuộc tính
     * @param imageResId   id ảnh biểu tượng cho tuỳ chọn
     * @param titleResId   id chuỗi chứa tên cho tuỳ chọn
     */
    private void setupOption(CardView optionCard, int imageResId, int titleResId) {
        ImageView optionIcon = optionCard.findViewById(R.id.iv_option_image);
        TextView optionTitle = optionCard.findViewById(R.id.tv_option_name);

        optionIcon.setImageResource(imageResId);
        optionTitle.setText(context.getResources().getString(titleResId));
    }

    /**
     * Thiết lập bộ lắng nghe click cho các tuỳ chọn trong cửa sổ lựa chọn
     */
    private void setupClickListeners() {

        // Tuỳ chọn xuất excel
        excelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The nested checks amount to optionType == 200; for any other type the click only
                // closes the dialog.
                if (optionType != 100) {
                    if (optionType == 200) {
                        listener.onOptionSelected(100);
                    }
                }

                // Closes whether or not the listener ran.
                closeDialog();
            }
        });

        // Tuỳ chọn xuất ảnh
        imageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (optionType != 100) {
                    if (optionType == 200) {
                        listener.onOptionSelected(200);
                    }
                }
                closeDialog();
            }
        });

        // Tuỳ chọn tính tổng
        totalizeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (optionType != 100) {
                    if (optionType == 200) {
                        listener.onOptionSelected(300);
                    }
                }

                closeDialog();
            }
        });

        // Tuỳ chọn bảng cắt thép
        cuttingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (optionType != 100) {
                    if (optionType == 200) {
                        listener.onOptionSelected(400);
                    }
                }

                closeDialog();
            }
        });
    }

    /**
     * Trình lắng nghe khi người dùng lựa chọn 1 tuỳ chọn có trong hộp thoại
     */
    public interface OnExportOptionListener {
        // Dựa vào kiểu tuỳ chọn, thực hiện tuỳ chỉnh tương ứng
        void onOptionSelected(int optionType);
    }
}
