/*
 * Turns a list of page items into one tall JPEG image and lists earlier exports. A print runs in
 * stages: it checks storage permissions, shows the pages in a pager, and captures each page as a
 * scaled bitmap on a timer. It then stacks the captures on a background task, writes the file and
 * opens it in a viewer. The isPrinting and printPending flags decide whether opening the dialog
 * starts a print, and whether back, gallery and new print requests are refused. When no print is
 * pending, a second background task fills the recent-files list from the image folder.
 */
package app.account;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.dialog.ExportListDialog;
import app.dialog.WarningDialog;
import app.ui.adapter.FileNameAdapter;
import app.ui.adapter.MixedPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.CustomView.PrintViewPager;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.ImageFiles;
import vn.rensaza.rensaza_rebarmaster.Utils.PermissionHelper;

public class PrintImageDialog extends DialogFragment implements ExportListDialog.OnListExportListener,
    FileNameAdapter.FileDeleteListener
{
  /**
   * Each AsyncTask instance can run only once, so startBitmapExport and loadRecentFiles replace
   * these with fresh instances before executing.
   */
  private BitmapExportTask bitmapExportTask = new BitmapExportTask();
  private RecentFilesLoadTask recentFilesTask = new RecentFilesLoadTask();

  private Toolbar toolbar;
  private RecyclerView recyclerView;
  private PrintViewPager pager;
  private View readyLayout;
  private View progressLayout;
  private ProgressBar progressBar;
  private TextView progressText;
  private Button openGalleryButton;
  private FloatingActionButton printFab;

  private FileNameAdapter recentFilesAdapter;

  /**
   * Set on the export worker thread by BitmapExportTask and then passed to onPostExecute as its
   * result.
   */
  private String exportedPath;
  private PermissionHelper storagePermissions;

  private String exportTitle;
  /**
   * Set only through newInstance; startPrint, setupPager and renderPages all read it, and its size
   * is the number of pages to capture.
   */
  private ArrayList<Object> pageItems;
  /**
   * Filled in page order by the renderPages runnables and cleared at the start of each render;
   * created once in onCreate.
   */
  private ArrayList<Bitmap> pageBitmaps;
  /**
   * Replaced by RecentFilesLoadTask off the main thread and read afterwards by onPostExecute and
   * onFileClick, so list positions index into this list.
   */
  private List<File> recentFiles;

  private boolean isPrinting = false;
  /**
   * True only between newInstance and the first onStart or onResume, so the first showing prints
   * at once and later showings only reload files.
   */
  private boolean printPending;
  /**
   * Fraction applied to each captured page's width and height; 0.2 unless newInstance or onExport
   * set it from a percentage.
   */
  private double scaleFactor = 0.2;
  /**
   * Set when every page has been captured; checkRenderComplete only starts the export when it is
   * true.
   */
  private boolean renderFinished;
  /**
   * Set by combineBitmaps when the stacked image would not fit in free memory, so the export
   * result can show the quality warning.
   */
  private boolean memoryExceeded = false;

  private Bitmap createBitmapFromView(View v)
  {
    Log.d("DialogFragment_Print", "CreateBitmapFromView: đang tạo bitmap từ view");

    final int width, height;

    // A view that has never been measured is measured and laid out at the origin. A view already
    // on screen is laid out again at its current bounds, so its width and height are used as they
    // are.
    if (v.getMeasuredHeight() <= 0)
    {
      v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
      width = v.getMeasuredWidth();
      height = v.getMeasuredHeight();
    }
    else
    {
      v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
      width = v.getWidth();
      height = v.getHeight();
    }

    final Bitmap rawBitmap = Bitmap.createBitmap(width, height,
                                                 Bitmap.Config.ARGB_8888);
    Canvas cvTemp = new Canvas(rawBitmap);
    // Fills the canvas with white first, so transparent parts of the view come out white.
    cvTemp.drawColor(Color.WHITE);
    v.draw(cvTemp);

    // Example: a 1080 x 2000 view at scale 0.2 becomes 216 x 400; casting to int drops any
    // fraction.
    int newWidth = (int) (rawBitmap.getWidth() * scaleFactor);
    int newHeight = (int) (rawBitmap.getHeight() * scaleFactor);

    Bitmap reducedBitmap = Bitmap.createScaledBitmap(rawBitmap, newWidth, newHeight, false);

    Log.d("DialogFragment_Print", "CreateBitmapFromView: dung lượng ảnh đã giảm = " + reducedBitmap.getByteCount() + " bytes");
    Log.d("DialogFragment_Print", "CreateBitmapFromView: RAM trống : " + AppUtils.getFreeMemoryMb());

    return reducedBitmap;
  }

  /**
   * Stacks the bitmaps top to bottom in list order into one RGB_565 image, as wide as the first
   * bitmap and as tall as all heights added. It returns null for an empty list, or when the
   * estimate exceeds free memory.
   */
  private Bitmap combineBitmaps(ArrayList<Bitmap > bitmaps)
  {
    Log.d("DialogFragment_Print", "BuildBitmapFromBitmapList: gộp các bitmap thành 1 bitmap duy nhất");

    Bitmap bmOverlay = null;

    if (!bitmaps.isEmpty())
    {
      int bitmapHeight = 0;

      for (int i = 0; i < bitmaps.size(); ++i)
      {
        bitmapHeight += bitmaps.get(i).getHeight();
      }

      // Example: five 216 x 800 pages give 4000 x 216 = 864000 pixels. At 2 bytes each that is
      // about 1.65 MB, which is compared with the free memory in MB.
      int pixels = bitmapHeight * bitmaps.get(0).getWidth();

      // estimated size in MB of an RGB_565 bitmap (2 bytes per pixel)
      float sizebitmap = (pixels * 2.0F / (float) (1024 * 1024));

      if (sizebitmap > AppUtils.getFreeMemoryMb())
      {
        memoryExceeded = true;
        return null;
      }

      bmOverlay = Bitmap.createBitmap(bitmaps.get(0).getWidth(), bitmapHeight, Bitmap.Config.RGB_565);

      Canvas canvas = new Canvas(bmOverlay);

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

      int thisHeight = 0;

      for (int i = 0; i < bitmaps.size(); ++i)
      {
        Bitmap temp = bitmaps.get(i);
        canvas.drawBitmap(temp, 0, thisHeight, paint);
        thisHeight += temp.getHeight();
      }
    }
    else
    {
      Log.d("DialogFragment_Print", "BuildBitmapFromBitmapList: không có ảnh bitmap nào!");
    }

    return bmOverlay;
  }

  /**
   * Opens the file at the tapped row; the adapter rows follow the order of recentFiles.
   */
  @Override
  public void onFileClick(int position)
  {
    openExportedFile(recentFiles.get(position).getPath());
  }

  /**
   * Builds a dialog that prints as soon as it starts. Percent 0 gives scale 0.2 and percent 100
   * gives about 0.7, so 50 gives about 0.45.
   */
  public static PrintImageDialog newInstance(String title, ArrayList<Object> items, int image_size_percent)
  {
    PrintImageDialog dialog = new PrintImageDialog();
    dialog.pageItems = items;
    dialog.exportTitle = title;
    dialog.printPending = true;
    dialog.isPrinting = false;
    dialog.scaleFactor = 0.2 + image_size_percent / 100.0d * 0.49999999999999994;
    return dialog;
  }

  /**
   * Called back by ExportListDialog. An empty name is ignored; otherwise the name and scale are
   * replaced and a new print begins at once.
   */
  @Override
  public void onExport(String filename, int image_size_percent)
  {
    if (!filename.isEmpty())
    {
      exportTitle = filename;
      scaleFactor = 0.2 + image_size_percent / 100.0d * 0.49999999999999994;
      // Cleared so a later onStart does not print a second time.
      printPending = false;
      startPrint();
    }
  }

  private void showQualityWarning()
  {
    String warning = getResources().getString(R.string.Toast_warning_image_quality);
    new WarningDialog(getActivity(), warning, null, null).show();
  }

  private void showExportNameDialog(String exportName)
  {
    String dialog_title = getResources().getString(R.string.Title_Print_Image);

    new ExportListDialog(getActivity(), dialog_title, exportName, this).show();
  }

  private void showRecentFiles(List<File> files)
  {
    recentFilesAdapter = new FileNameAdapter(getActivity(), files, this);
    recyclerView.setAdapter(recentFilesAdapter);
  }

  /**
   * Swaps between the printing view (pager and progress bar) and the ready view (recent files,
   * print and gallery buttons), and sets the matching toolbar title.
   */
  private void setPrintingState(boolean printing_state)
  {
    if (printing_state)
    {
      String title = getResources().getString(R.string.Title_Printing);
      toolbar.setTitle(title);

      recyclerView.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      pager.setVisibility(View.VISIBLE);
      readyLayout.setVisibility(View.GONE);
      printFab.setVisibility(View.GONE);
      openGalleryButton.setVisibility(View.GONE);
    }
    else
    {
      String title = getResources().getString(R.string.Title_Ready_To_Print);
      toolbar.setTitle(title);

      progressBar.setVisibility(View.GONE);
      pager.setVisibility(View.GONE);
      readyLayout.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.VISIBLE);
      printFab.setVisibility(View.VISIBLE);
      openGalleryButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Prints only when there are items, no print is running, and both read and write storage access
   * are granted. Without access it asks for it, and the user must request the print again.
   */
  private void startPrint()
  {
    if (!pageItems.isEmpty())
    {
      if (!isPrinting)
      {
        // Grants are read again here because the user may have changed them since the helper was
        // created.
        storagePermissions.refreshGrants();

        if (storagePermissions.isReadGranted() && storagePermissions.isWriteGranted())
        {
          isPrinting = true;
          setPrintingState(true);
          setupPager();
          renderPages(exportTitle);
        }
        else
        {
          String notif = getResources().getString(R.string.Toast_nopermit_readwrite);
          Toast.makeText(getActivity(), notif, Toast.LENGTH_SHORT).show();
          storagePermissions.requestPermissions();
        }
      }
      else
      {
        String notif = getResources().getString(R.string.Status_isprinting);
        Toast.makeText(getActivity(), notif, Toast.LENGTH_SHORT).show();
      }
    }
    else
    {
      String notif = getResources().getString(R.string.Toast_nothing_toprint);
      Toast.makeText(getActivity(), notif, Toast.LENGTH_SHORT).show();
    }
  }

  private void bindViews(View v)
  {
    progressBar = v.findViewById(R.id.pgb_printing);
    readyLayout = v.findViewById(R.id.lay_print_image_ready);
    pager = v.findViewById(R.id.vp_main_content);
    recyclerView = v.findViewById(R.id.recyclerview_recent_files);
    printFab = v.findViewById(R.id.fab_print);
    openGalleryButton = v.findViewById(R.id.btn_open_gallery);
    progressLayout = v.findViewById(R.id.layout_progress);
    progressText = v.findViewById(R.id.tv_progress_description);
  }

  /**
   * Gathers the .jpg files in the image folder and shows them when at least one exists; with none,
   * only the progress layout is hidden.
   */
  private class RecentFilesLoadTask extends AsyncTask<String, Long, Integer>
  {
    @Override
    protected Integer doInBackground(String... params)
    {
      Log.d("DialogFragment_Print", "doInBackground: chạy ngầm load tất cả file ảnh trong thư mục : ");

      File dir = ImageFiles.createOrGetImageFolder();

      // A missing folder or a failed listing leaves this empty, so the result is 0.
      recentFiles = new ArrayList<>();

      if (dir != null)
      {
        File[] files = dir.listFiles();
        if (files != null)
        {
          for (File f : files)
          {
            if (f.getName().endsWith(".jpg"))
            {
              recentFiles.add(f);
            }
          }
        }
      }

      if (!recentFiles.isEmpty())
      {
        // Reverses the listing order that listFiles returned before the adapter sees it.
        Collections.reverse(recentFiles);
      }

      return recentFiles.size();
    }

    @Override
    protected void onProgressUpdate(Long... progress)
    {
      super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
      super.onPostExecute(result);

      progressLayout.setVisibility(View.GONE);

      if (result > 0)
      {
        setPrintingState(false);
        showRecentFiles(recentFiles);
      }
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      progressLayout.setVisibility(View.VISIBLE);
      progressText.setText(getResources().getString(R.string.Status_reloading_data));
    }
  }

  /**
   * Stacks the captured pages, writes them as a JPEG named from exportTitle and returns the
   * written path, or null when no image was produced.
   */
  private class BitmapExportTask extends AsyncTask<String, Long, String>
  {
    @Override
    protected String doInBackground(String... params)
    {
      Log.d("DialogFragment_Print", "doInBackground: chạy ngầm ghép mảng Bitmap thành file ảnh ");
      Log.d("DialogFragment_Print", "doInBackground: bộ nhớ còn trống : " + AppUtils.getFreeMemoryMb() + " MBs");

      memoryExceeded = false;

      renderFinished = false;

      if (!pageBitmaps.isEmpty())
      {
        Bitmap result = combineBitmaps(pageBitmaps);
        if (result != null)
        {
          Log.d("DialogFragment_Print", "doInBackground: Bitmap cuối chiếm bộ nhớ : " + result.getByteCount());

          File outputFile = ImageFiles.createImageFile(exportTitle);
          // Quality 100 is the highest JPEG quality.
          exportedPath = ImageFiles.writeBitmapToFile(result, outputFile, 100);
          return exportedPath;
        }
        else
        {
          Log.d("DialogFragment_Print", "onDialog_Export_List_Confirmed: chưa tạo được file ảnh");
          return null;
        }
      }
      else
      {
        return null;
      }
    }

    @Override
    protected void onProgressUpdate(Long... progress)
    {
      super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);

      // Cleared on the main thread once the export ends, whether or not it succeeded.
      isPrinting = false;

      if (result != null)
      {
        Toast.makeText(getActivity(), getResources().getString(R.string.Toast_success_export_image), Toast.LENGTH_SHORT).show();
        openExportedFile(result);
      }
      else
      {
        // Shows the warning only when the failure came from the memory estimate, so a lower image
        // size can be tried.
        if (memoryExceeded) showQualityWarning();
        String notif = getResources().getString(R.string.Toast_unsuccess_export_image);
        Toast.makeText(getActivity(), notif, Toast.LENGTH_SHORT).show();
      }

      progressLayout.setVisibility(View.GONE);
      setPrintingState(false);
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      isPrinting = true;
      progressLayout.setVisibility(View.VISIBLE);
      progressText.setText(getResources().getString(R.string.Status_writing_bitmap));
    }
  }

  /**
   * Opens the image through a content URI from the FileProvider authority, with read access
   * granted to the viewer. A null path, or no app able to view JPEGs, shows an error toast
   * instead.
   */
  private void openExportedFile(String exportedPath)
  {
    if (exportedPath != null) // mở ảnh lên cho xem
    {
      Log.d("DialogFragment_Print", "OpenImageFile: mở file sau khi export : " + exportedPath);
      File saved = new File(exportedPath);
      Uri fileUri = FileProvider.getUriForFile(getActivity(), "vn.rensaza.rensaza_rebarmaster.Provider", saved);
      String mimeType = "image/jpeg";
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(fileUri, mimeType);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      try
      {
        startActivity(intent);
        return;
      }
      catch (ActivityNotFoundException ignored) { }
    }

    String notif = getResources().getString(R.string.Toast_error_cannot_open_file_or_folder);
    Toast.makeText(getActivity(), notif, Toast.LENGTH_SHORT).show();
  }

  /**
   * Called after the last page bitmap is added; it hands off to the background export.
   */
  private void checkRenderComplete()
  {
    Log.d("DialogFragment_Print", "CheckToRunExportImage: xem xét có chạy Export Image không?");
    Log.d("DialogFragment_Print", "CheckToRunExportImage: RAM trống : " + AppUtils.getFreeMemoryMb());

    if (renderFinished)
    {
      // isPrinting is cleared here and set again as the export task starts, so the back button
      // and new prints stay refused until the export ends.
      isPrinting = false;
      startBitmapExport();
    }
  }

  private void setupToolbar(View v)
  {
    toolbar = v.findViewById(R.id.toolbar_print_image);

    // Back navigation closes the dialog only while no print or export is running.
    toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (!isPrinting)
        {
          dismiss();
        }
        else
        {
          String notif = getResources().getString(R.string.Status_isprinting);
          Toast.makeText(getActivity(), notif, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Captures one page at a time. Runnable i fires after 300 x (i + 1) ms, so pages are taken at
   * 300, 600, 900 ms and so on. Each runnable then moves the pager one page on, so the next
   * runnable finds that page laid out.
   */
  private void renderPages(final String exportTitle)
  {
    Log.d("DialogFragment_Print", "RenderingViewToBitmap: render ảnh");

    this.exportTitle = exportTitle;

    pageBitmaps.clear();

    renderFinished = false;

    int items_count = pageItems.size();

    // With one page kept off screen, the pager holds few children. The first page is read as child
    // 0 and each later page as child 1.
    pager.setOffscreenPageLimit(1);

    pager.setCurrentItem(0);

    for (int i = 0; i < items_count; ++i)
    {
      final int finalI = i;

      pager.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          Log.d("DialogFragment_Print", "run: lấy view thống kê thứ : " + finalI);

          View thisView = null;

          if (finalI == 0)
          {
            thisView = pager.getChildAt(0);
          }
          else
          {
            thisView = pager.getChildAt(1);
          }

          // A null child adds no bitmap, so the count stays below the item count and the export
          // does not start.
          if (thisView != null)
          {
            Bitmap b = createBitmapFromView(thisView);
            pageBitmaps.add(b);

            // The last capture that brings the count up to the item count triggers the export.
            if (pageBitmaps.size() == pageItems.size())
            {
              renderFinished = true;
              checkRenderComplete();
            }
          }

          if (finalI < (pageItems.size() - 1))
          {
            Log.d("DialogFragment_Print", "run: chuyển qua page thống kê thứ : " + String.valueOf(finalI + 1));
            pager.setCurrentItem(finalI + 1);
          }
        }
      }, 300 * (i + 1));
    }
  }

  /**
   * An export still queued or running is asked to cancel without interrupting it. A cancelled
   * AsyncTask skips onPostExecute, so only the new task updates the dialog.
   */
  private void startBitmapExport()
  {
    if (bitmapExportTask.getStatus() != AsyncTask.Status.FINISHED)
    {
      bitmapExportTask.cancel(false);
    }

    bitmapExportTask = new BitmapExportTask();
    bitmapExportTask.execute();
  }

  /**
   * Same replace-and-run pattern as startBitmapExport, so only the newest scan shows its results.
   */
  private void loadRecentFiles()
  {
    if (recentFilesTask.getStatus() != AsyncTask.Status.FINISHED)
    {
      recentFilesTask.cancel(false);
    }

    recentFilesTask = new RecentFilesLoadTask();
    recentFilesTask.execute();
  }

  private void setupPager()
  {
    MixedPagerAdapter adapter = new MixedPagerAdapter(getActivity(), pageItems);
    pager.setAdapter(adapter);
    // Touch is turned off so swipes cannot move pages while the runnables step through them.
    pager.setTouchEnabled(false);
  }

  private void setupListeners()
  {
    printFab.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Opens the name dialog pre-filled with the current title; its confirmation arrives in
        // onExport.
        showExportNameDialog(exportTitle);
      }
    });

    openGalleryButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (!isPrinting)
        {
          // Opens any app able to view images; if none is installed, the exception is only logged.
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setType("image/*");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          try
          {
            startActivity(intent);
          }
          catch (ActivityNotFoundException e)
          {
            e.printStackTrace();
          }
        }
        else
        {
          String notif = getResources().getString(R.string.Status_isprinting);
          Toast.makeText(getActivity(), notif, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  private void setupRecyclerView()
  {
    Log.d("DialogFragment_Print", "init_recyclerview: thiết lập ban đầu cho recycle view");
    recyclerView.setHasFixedSize(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    // Recreated by the system without its pages: it closes, to be opened again.
    if (savedInstanceState != null) dismiss();
    storagePermissions = PermissionHelper.getInstance(getActivity());
    isPrinting = false;
    // Created here so renderPages can clear and fill it on any print.
    pageBitmaps = new ArrayList<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.d("DialogFragment_Print", "onCreateView: Khởi tạo view Dialog Print");

    View v = inflater.inflate(R.layout.dialogfragment_print_image, container, false);

    setupToolbar(v);
    bindViews(v);
    setupRecyclerView();
    setupListeners();

    return v;
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    // Tasks still running when the dialog goes away do not reach it afterwards.
    bitmapExportTask.cancel(false);
    recentFilesTask.cancel(false);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    Log.d("DialogFragment_Print", "onResume: trở về Dialog Print");

    // onResume runs after onStart, so only the first onStart after newInstance sees the flag set.
    printPending = false;
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // A pending print goes straight to startPrint; otherwise the ready view is shown and the
    // recent files are reloaded.
    if (printPending)
    {
      printPending = false;
      startPrint();
    }
    else
    {
      setPrintingState(false);
      loadRecentFiles();
    }
  }
}
