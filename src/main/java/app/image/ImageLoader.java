package app.image;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads card images through Picasso.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final Picasso picasso;

    private ImageLoader(Context context) {
        picasso = Picasso.with(context.getApplicationContext());
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public RequestCreator load(Uri uri) {
        return picasso.load(uri);
    }
}
