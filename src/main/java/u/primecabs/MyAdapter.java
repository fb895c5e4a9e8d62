/*
 * Pager adapter that builds a fresh center-cropped ImageView for each position and has Glide load
 * that item's image into it asynchronously; the page view itself serves as the key object, which
 * lets isViewFromObject compare by identity and destroyItem remove it directly.
 */
package u.primecabs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Car image slider: one page per SliderImages, showing its image_name URL.
 */
public class MyAdapter extends PagerAdapter {

    Context context;
    ArrayList<SliderImages> images;

    public MyAdapter(Context context, ArrayList<SliderImages> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // An empty list yields zero pages, so the pager shows nothing.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(images.get(position).getImage_name()).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
