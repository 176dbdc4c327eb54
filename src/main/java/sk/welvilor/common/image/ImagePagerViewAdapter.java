/*
 * Supplies one ImagePagerFragment per URL in the list to a pager. Every page gets the same
 * placeholder resource and height. The list is held, not copied, so each getCount call reads its
 * current size.
 */
package sk.welvilor.common.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ImagePagerViewAdapter extends FragmentPagerAdapter {


    private int _imgHeight,_noPhotoImage;
    ArrayList<String> _imgs;

    public ImagePagerViewAdapter(FragmentManager fragmentManager, ArrayList<String> _imgs, int _noPhotoImage, int _imgHeight) {
        super(fragmentManager);
        this._imgs = _imgs;
        this._noPhotoImage = _noPhotoImage;
        this._imgHeight = _imgHeight;
    }

    @Override
    public int getCount() {
        return _imgs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // position indexes _imgs directly, so it must be below getCount().
        return ImagePagerFragment.newInstance(position, _imgs.get(position), _noPhotoImage, _imgHeight);
    }
}
