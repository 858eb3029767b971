/*
 * Fills an ImageView with a module picture kept in Firebase Storage. It asks Storage for the
 * file's download URL, then hands that URL to Picasso to fetch and display. When the URL lookup
 * fails, the view gets the no-image drawable instead, and Picasso shows the same drawable while
 * loading or on a download error.
 */
package vn.rensaza.rensaza_rebarmaster.Utils;

import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import vn.rensaza.rensaza_rebarmaster.R;

public final class ImageLoader {

    /**
     * Loads Module/<templateCode>.png from Firebase Storage after trimming and lower-casing, so
     * " Beam " maps to "beam.png". templateCode must not be null. The URL lookup is asynchronous, so
     * the view is filled later.
     */
    public static void loadImage(final ImageView imageView, final String templateCode) {

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageReference = storage.getReference().child("Module");


        StorageReference imageRef = storageReference.child(templateCode.trim().toLowerCase()+".png");
        Task<Uri> downloadUrlTask = imageRef.getDownloadUrl();
        downloadUrlTask.addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {

                // Evicting this URL and turning off memory and network caching below makes every
                // call download the file again, so an image replaced on the server shows at once.
                Picasso.get().invalidate(uri);
                RequestCreator requestCreator = Picasso.get().load(uri);
                // Scales to exactly 256 by 256 pixels; with no crop option set, the aspect ratio
                // is not kept.
                requestCreator.resize(256, 256);
                requestCreator.placeholder(R.drawable.ic_icon_no_image_member);
                requestCreator.error(R.drawable.ic_icon_no_image_member);
                requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
                requestCreator.into(imageView);

            }
        });
        downloadUrlTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                ((StorageException) e).getErrorCode();
                imageView.setImageResource(R.drawable.ic_icon_no_image_member);
            }
        });
    }
}
