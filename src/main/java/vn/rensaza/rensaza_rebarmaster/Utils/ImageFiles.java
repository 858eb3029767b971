/*
 * Static helpers that put JPEG images on shared external storage. They create an app folder under
 * the public DCIM directory or at the storage root, make a uniquely named temporary JPEG file
 * there, and compress a Bitmap into such a file. A typical path is createImageFile to get a File,
 * then writeBitmapToFile to fill it and get its absolute path back. Failures come back as return
 * values, null or false, with log messages under the tag ExcelIO, rather than as exceptions.
 */
package vn.rensaza.rensaza_rebarmaster.Utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFiles {
    public static File createImageFile(String fileName)
    {
        Log.d("ExcelIO","CreateImageFile: tạo file tạm lưu ảnh trong thiết bị");
        File image = null;
        try
        {
            // This is the same DCIM subfolder that createOrGetImageFolder returns; it is made here
            // if missing, and createTempFile below throws if it still does not exist.
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Rebar Master Images");
            if(!storageDir.exists() && storageDir.mkdirs())
            {
                Log.d("ExcelIO","CreateImageFile: thư mục ảnh đã tồn tại.");
            }
            // createTempFile puts a random number between the prefix and the suffix, so each call
            // gets a file that did not exist before. A prefix shorter than three characters
            // throws, and like any failure here it ends in a null return.
            image = File.createTempFile(fileName, ".jpg",storageDir);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return image;
    }
    public static String writeBitmapToFile(Bitmap bitmap, File file, int quality)
    {
        Log.d("ExcelIO","WriteBitmapToFile: ghi bitmap thành file ảnh");
        if(bitmap == null)
        {
            return null;
        }
        if(file == null)
        {
            return null;
        }
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // quality runs from 0 to 100, as Bitmap.compress expects; try-with-resources closes
            // the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG,quality,outputStream);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();

    }

    public static boolean createExportFolder()
    {
        Log.d("ExcelIO","CreateExportFolder: tạo Folder xuất ảnh");
        boolean created = false;
        String log;
        if(isExternalStorageMounted())
        {
            // This folder differs from the DCIM one the other methods use: it sits directly at the
            // external storage root.
            File ImageFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Rebar Master");
            if(!ImageFolder.exists()) {
                boolean isCreated_A = ImageFolder.mkdirs();/* creates folder*/

                /**check if the the folder is successfully created **********************************/
                if (isCreated_A)
                    log = "CreateAppFolder: tạo folder Rebar Master thành công!";
                else
                    log = "CreateAppFolder: tạ folder không thành công!";
                created = isCreated_A;
            }
            else
            {
                log = "CreateExportFolder: đã tồn tại Folder : Rebar Master";
                created = true;
            }
        }
        else {
            log = "CreateExportFolder: Bộ nhớ External ko thể truy cập!";
        }
        Log.d("ExcelIO",log);

        return created;
    }
    public static File createOrGetImageFolder()
    {
        Log.d("ExcelIO","CreateOrGetImageFolder: tạo hoặc truy cập folder xuất ảnh");
        String log;
        File ImageFolder = null;
        if(isExternalStorageMounted())
        {
            // The folder is returned even when mkdirs fails, so callers can get a path that does
            // not exist; null comes back only when storage is not mounted.
            ImageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Rebar Master Images");
            if(!ImageFolder.exists()) {
                boolean isCreated = ImageFolder.mkdirs();/* creates folder*/
                /**check if the the folder is successfully created **********************************/
                if (isCreated)
                    log = "CreateAppFolder: tạo folder Rebar Master Images thành công!";
                else
                    log = "CreateAppFolder: tạ folder không thành công!";
            }
            else
            {
                log = "CreateExportFolder: đã tồn tại Folder : Rebar Master Images";

            }
        }
        else {
            log = "CreateExportFolder: Bộ nhớ External ko thể truy cập!";
        }
        Log.d("ExcelIO",log);

        return ImageFolder;
    }
    /**
     * Kiểm tra xem bộ nhớ ngoài có cho phép đọc/ghi file lên hay không
     * @return false nếu không đọc được, ngược lại là read đến được
     */
    private static boolean isExternalStorageMounted()
    {
        boolean ret = false;
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state))
        {
            ret = true;
        }
        return ret;
    }
}
