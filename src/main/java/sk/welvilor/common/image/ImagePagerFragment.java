/*
 * Shows one pager page: a single image downloaded into an ImageWebView, with a progress bar.
 * newInstance packs the page number, image URL, placeholder resource and height into the arguments
 * bundle, and onCreate reads them back into fields. onCreateView then inflates the page layout,
 * applies the height and starts the download. Keeping the values in the arguments lets the
 * framework recreate the fragment with the same values.
 */
package sk.welvilor.common.image;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import sk.welvilor.common.controls.ImageWebView;
import sk.alsato.admiralclub.R;

public class  ImagePagerFragment extends Fragment {
    int mNum;
    int mHeight;
    /**
     * Resource id of the no-photo placeholder; 0 or less means downloadImg is called without one.
     */
    int mNoPhotoImage;
    String img;
    Context context;

    /**
     * Create a new instance of ImagePagerFragment, providing "num", "img",
     * "noPhotoImage" and "height" as arguments.
     */
    static ImagePagerFragment newInstance(int num, String img, int noPhotoImage,int height) {
        // Values go into the arguments rather than fields, because only the arguments bundle
        // survives recreation of the fragment.
        ImagePagerFragment f = new ImagePagerFragment();

        // Supply the inputs as arguments.
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putInt("height", height);
        args.putInt("noPhotoImage", noPhotoImage);
        args.putString("img", img);
        f.setArguments(args);

        return f;
    }

    /**
     * When creating, retrieve this instance's values from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments().getInt("num");
        mHeight = getArguments().getInt("height");
        mNoPhotoImage = getArguments().getInt("noPhotoImage");
        img = getArguments().getString("img");

    }

    /**
     * The Fragment's UI is an image view that downloads its image,
     * with a progress bar shown while loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_pager_image, container, false);
        ImageWebView imgWeb = (ImageWebView) v.findViewById(R.id.item_image);
        ProgressBar pb = (ProgressBar)v.findViewById(R.id.item_image_pb);
        // A height of 0 or less keeps the panel height from the layout and leaves
        // expectedImageHeight unchanged.
        if (mHeight>0) {
            imgWeb.expectedImageHeight = mHeight;
            RelativeLayout rlPanel = (RelativeLayout) v.findViewById(R.id.item_panel);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)rlPanel.getLayoutParams();
            // The value is applied as a pixel height, since LayoutParams heights are pixels.
            rl.height = mHeight;
            rlPanel.setLayoutParams(rl);
        }
        // The overload that takes a placeholder is used only for a positive resource id.
        if (mNoPhotoImage>0) {
            imgWeb.downloadImg(img, pb, "detail", mNoPhotoImage);
        } else {
            imgWeb.downloadImg(img, pb, "detail");
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
