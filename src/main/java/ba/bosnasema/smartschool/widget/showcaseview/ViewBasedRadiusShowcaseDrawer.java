package ba.bosnasema.smartschool.widget.showcaseview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

/**
 * Erases a plain circle around the showcase point, like the library's material drawer, but with a
 * radius of half the target view's larger side, so the circle spans the view. The size is read on
 * every call, since the view may not be laid out when this drawer is built; until it is, the
 * library's material radius is used.
 */
public class ViewBasedRadiusShowcaseDrawer implements ShowcaseDrawer {

    private final View mView;
    private final float mDefaultRadius;
    private final Paint mEraserPaint;
    private final Paint mBasicPaint;
    private int mBackgroundColor;

    public ViewBasedRadiusShowcaseDrawer(Resources resources, View view) {
        mView = view;
        mDefaultRadius = resources.getDimension(com.github.amlcurran.showcaseview.R.dimen.showcase_radius_material);

        mEraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mBasicPaint = new Paint();
    }

    private float getRadius() {
        int size = Math.max(mView.getWidth(), mView.getHeight());
        return size > 0 ? size / 2f : mDefaultRadius;
    }

    @Override
    public void setShowcaseColour(int color) {
        // The circle is only erased, so it has no colour of its own.
    }

    @Override
    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
        new Canvas(buffer).drawCircle(x, y, getRadius(), mEraserPaint);
    }

    @Override
    public int getShowcaseWidth() {
        return (int) (getRadius() * 2);
    }

    @Override
    public int getShowcaseHeight() {
        return (int) (getRadius() * 2);
    }

    @Override
    public float getBlockedRadius() {
        return getRadius();
    }

    @Override
    public void setBackgroundColour(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    @Override
    public void erase(Bitmap bitmapBuffer) {
        bitmapBuffer.eraseColor(mBackgroundColor);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, mBasicPaint);
    }
}
