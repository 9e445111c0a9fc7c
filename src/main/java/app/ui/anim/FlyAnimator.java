package app.ui.anim;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Builds and runs a shrink, spin and move animation for a view placed on an overlay.
 */
public class FlyAnimator {
    public static int animDuration = 1000;  // Thời gian cho hiệu ứng bay (1 giây)

    /**
     * Attach a new view to a parent layout at a specific position.
     */
    public static View attachView(Context context, ViewGroup parentLayout, View newView, int[] position) {
        // Position is {left, top} in pixels of the parent.
        int left = position[0];
        int top = position[1];

        // Thêm view mới vào parent layout
        parentLayout.addView(newView);

        // Đặt kích thước và vị trí (left, top)
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                dpToPx(context, 90), // Chiều rộng
                dpToPx(context, 90)  // Chiều cao
        );
        params.leftMargin = left;
        params.topMargin = top;

        // Thêm padding cho view (có thể tùy chỉnh)
        newView.setPadding(5, 5, 5, 5); // Thêm padding vào tất cả các cạnh

        // Đặt layout params cho view mới
        newView.setLayoutParams(params);

        return newView;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 90 dp at density 2.75 gives 247.5 +
        // 0.5, which truncates to 248.
        return  (int ) (dp * density + 0.5f);
    }

    /**
     * Tạo lớp phủ (FrameLayout) phủ trên toàn bộ Activity.
     */
    public static FrameLayout createOverlayLayer(Activity activity) {
        // Added to the decor view, so it covers the whole window. The caller must remove it when
        // done.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout overlayLayer = new FrameLayout(activity);
        overlayLayer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        overlayLayer.setBackgroundResource(android.R.color.transparent);  // Đảm bảo lớp phủ không có màu
        decorView.addView(overlayLayer);
        return overlayLayer;
    }

    /**
     * Thực hiện hiệu ứng bay và thu nhỏ một view từ vị trí cũ đến vị trí mới.
     */
    public static void flyToTarget(Context context, ViewGroup parentLayout, View viewToAnimate,
                                   int[] fromPosition, int[] toPosition, Animation.AnimationListener listener) {
        // Returns without attaching the view, so the listener is never called.
        if (context == null || parentLayout == null) {
            return;
        }

        // Hiệu ứng thu nhỏ
        Animation scaleAnimation = new ScaleAnimation(
                1.5f, 0f, 1.5f, 0f,  // scaleX và scaleY từ 1.5f đến 0f (bị thu nhỏ lại hoàn toàn)
                Animation.RELATIVE_TO_SELF, 0.1f,  // Fix điểm thu nhỏ ở góc trái
                Animation.RELATIVE_TO_SELF, 0.1f   // Fix điểm thu nhỏ ở góc trên
        );
        scaleAnimation.setDuration(animDuration);
        scaleAnimation.setFillAfter(true);  // Giữ trạng thái thu nhỏ sau khi hoàn thành hiệu ứng

        // Thêm View vào parentLayout
        attachView(context, parentLayout, viewToAnimate, fromPosition);

        // Tính toán tọa độ target
        int toX = toPosition[0] - fromPosition[0];
        // Both are made relative to the start. For example, from (100, 400) to (300, 50) moves by
        // 200 px right and 350 px up.
        int toY = toPosition[1] - fromPosition[1];

        // TranslateAnimation
        Animation translateAnimation = new TranslateAnimation(0, toX, 0, toY);
        // Half a turn about the view's centre.
        Animation rotationAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotationAnimation.setDuration(animDuration);  // Set the duration to match other animations
        translateAnimation.setDuration(animDuration);

        // AnimationSet
        AnimationSet animationSet = new AnimationSet(true);
        // Keeps the shrunken end state so the view does not snap back before the listener removes
        // it.
        animationSet.setFillAfter(true);

        animationSet.addAnimation(rotationAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(listener);

        // Bắt đầu hiệu ứng
        viewToAnimate.startAnimation(animationSet);
    }
}
