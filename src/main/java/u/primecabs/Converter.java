/*
 * Renders a small layout into a bitmap so it can be used where only a Drawable is accepted.
 * badge_layout is inflated without a parent and its icon is set to drawableId. The count is shown
 * as text, or hidden when it is zero. The view is then measured, laid out and drawn off screen
 * into a fixed 32 dp square.
 */
package u.primecabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Draws the notification bell with the unread count on it, for a menu item icon.
 */
public class Converter {

    public static Drawable convertLayoutToImage(Context context, int count, int drawableId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.badge_layout, null);
        ((ImageView) view.findViewById(R.id.badge_icon)).setImageResource(drawableId);

        TextView badge_count = (TextView) view.findViewById(R.id.badge_count);
        if (count == 0) {
            badge_count.setVisibility(View.GONE);
        } else {
            badge_count.setText(String.valueOf(count));
        }

        // 32 dp converted to pixels. For example, density 2.0 gives 64, and the cast truncates any
        // fraction.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        // A view that is never attached must be measured and laid out by hand, or it has zero size
        // and draws nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);

        // ARGB_8888 keeps the alpha channel, so areas the layout leaves empty stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
