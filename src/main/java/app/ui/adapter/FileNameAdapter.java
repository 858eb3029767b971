package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Lists files by name only, so files with the same name in different folders look the same.
 */
public class FileNameAdapter extends RecyclerView.Adapter<FileItemViewHolder> {
    private List<File> files;
    private FileNameAdapter.FileDeleteListener listener;
    private LayoutInflater inflater;

    public FileNameAdapter(Context context, List<File> files, FileNameAdapter.FileDeleteListener listener) {
        this.files = files;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public FileItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.d("Adapter_File", "onCreateViewHolder: Khởi tạo ViewHolder");
        View view = inflater.inflate(R.layout.itemlayout_filename, viewGroup, false);
        return new FileItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileItemViewHolder holder, int i) {
        Log.d("Adapter_File", "onBindViewHolder: gắn nội dung vào holder");
        // A click anywhere on the row layout is reported as a file click. The listener is set again on
        // every bind and calls holder.getAdapterPosition() when tapped, so the value is read at click time.
        // Lấy tên file
        File file = files.get(i);
        // getName drops the directory part of the path.
        String name = file.getName();
        // Gắn dữ liệu vào ViewHolder
        holder.nameText.setText(name);
        // Xử lý sự kiện khi nhấn delete
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFileClick(holder.getAdapterPosition());
            }
        });
    }

    public interface FileDeleteListener {
        void onFileClick(int pos);
    }
}
