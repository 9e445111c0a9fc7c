package app.ui.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calnerel.entity.ThemeEntity;
import com.calnerel.main.AdTimer;
import com.calnerel.main.Admob.NativeAdLoader;
import com.calnerel.main.Admob.RewardedAdManager;
import com.calnerel.main.ChoiceThemeActivity;
import com.calnerel.main.Helper;
import com.minyue.hulusiqu.R;

import java.util.List;

/**
 * Mixes theme entries and native ads in one list. Positions count both kinds.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ChoiceThemeActivity activity;
    private List<Object> items;

    // Constructor nhận context (activity) để có thể xử lý click
    public ThemeAdapter(ChoiceThemeActivity act) {
        this.activity = act;
    }
    /**
     * Any item that is not a ThemeEntity gets TYPE_AD.
     */
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_AD = 1;

    // ViewHolder cho mỗi item (tên + ảnh)
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView themeImage;
        ImageView lockIcon;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_theme_name);
            themeImage = itemView.findViewById(R.id.iv_theme);
            lockIcon = itemView.findViewById(R.id.iv_lock); // Ánh xạ icon lock
        }
    }
    /**
     * Registers the media, headline and call-to-action views so populateNativeAdView can fill
     * them. These ids must exist in ad_native_ver.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private NativeAdView adView;

        AdViewHolder(NativeAdView ad) {
            super(ad);
            this.adView = ad;
            // Cấu hình media view
            // Ánh xạ các view
            adView.setMediaView(ad.findViewById(R.id.ad_media));
            adView.setHeadlineView(ad.findViewById(R.id.contentad_headline));
            adView.setCallToActionView(ad.findViewById(R.id.ad_call_to_action));

        }

    }
    private void onThemeClick(ThemeEntity theme, int pos, View v) {

        handleThemeClick(theme,pos);
    }
    @Override
    public int getItemCount() {
        // Items stay null until setItems, so the list shows nothing until then.
        return items == null ? 0 : items.size();
    }
    @Override
    public int getItemViewType(int i) {
        Object item = items.get(i);
        if (item instanceof ThemeEntity) {
            return TYPE_ITEM; // Loại item cho ThemeEntity
        } else{
            return TYPE_AD; // Loại item cho NativeAd
        }
    }
    // Phương thức bindViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof ThemeEntity) {
            // The position captured by the click listener is the one at bind time. setItems
            // rebinds everything, so it stays current after a list change.
            ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            ThemeEntity theme = (ThemeEntity) item;
            themeViewHolder.nameView.setText(theme.name);
            holder.itemView.setTag(theme);
            RequestBuilder<Drawable> request = Glide.with(activity).load(theme.getFirstImageUrl())
                    // Sử dụng ảnh mẫu trong nếu URL bị lỗi
                    .error(R.drawable.player_bg_ver)
                    .placeholder(R.drawable.player_bg_ver);

            // Cấu hình hiệu ứng chuyển ảnh (crossfade)
            request.transition(DrawableTransitionOptions.withCrossFade(3000));

            // Load ảnh vào ImageView
            request
                    .into(themeViewHolder.themeImage); // Set image to ImageView
            holder.itemView.setOnClickListener(v -> onThemeClick(theme, position, v));


            // Logic kiểm tra điều kiện hiển thị biểu tượng lock
            String isActivated = new Helper(activity).loadStringData(theme.theme);

            // Mặc định ẩn khóa
            themeViewHolder.lockIcon.setVisibility(View.GONE);  // Ẩn biểu tượng lock

// Kiểm tra chỉ khi item có chỉ số > 0 và chia hết cho 2
            if (position > 0 && position % 2 == 0) {
                // Kiểm tra quảng cáo và trạng thái đã kích hoạt theme
                if (RewardedAdManager.Companion.getInstance().isAdAvailable() && !isActivated.equals("yes")) {
                    // Only even positions from 2 up are locked (2, 4, 6…, ads included). A lock
                    // needs a loaded rewarded ad and no "yes" saved for the theme. The click rule
                    // in handleThemeClick must stay identical.
                    themeViewHolder.lockIcon.setVisibility(View.VISIBLE);  // Hiển thị khóa
                }
            }


        } else if (item instanceof NativeAd) {

            // An item that is neither a ThemeEntity nor a NativeAd gets an ad holder but is left
            // unbound.
            NativeAdLoader.Companion.populateAdView((NativeAd) item, ((AdViewHolder) holder).adView);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_ver, parent, false);
            // The root of ad_native_ver must be a NativeAdView, or this cast throws.
            return new AdViewHolder((NativeAdView) view);  // Tạo AdViewHolder cho quảng cáo
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
            return new ThemeViewHolder(view); // Tạo ThemeViewHolder cho item theme
        }
    }

    // Cập nhật danh sách item
    public void setItems(List<Object> items) {
        this.items = items;
        // Rebinds every row, which also resets the lock icons and click positions.
        notifyDataSetChanged();
    }



    void confirmUseTheme(ThemeEntity theme)
    {
        // "#" in the message is replaced with the theme's image count.
        String msg = activity.getString(R.string.msg_confirmusetheme).replace("#",  String.valueOf(theme.getImageCount()));
        AdTimer.showConfirmDialog(msg, activity, "Ok", new AdTimer.DialogCallback() {
            @Override
            public void onConfirm() {
                Intent i = new Intent();
                // Returns the chosen theme to the caller under the "data" extra, then closes the
                // picker.
                i.putExtra("data", theme);
                activity.setResult(Activity.RESULT_OK, i);
                activity.finish();
            }
        });
    }

    /**
     * Gated themes show a dialog that plays the rewarded ad and activates the theme when the
     * reward arrives. Every other case goes straight to confirmation.
     */
    void handleThemeClick(ThemeEntity theme, int position) {
        // Lấy trạng thái kích hoạt từ SharedPreferences
        String isActivated = new Helper(activity).loadStringData(theme.theme);

        // Kiểm tra nếu position > 0 và chia hết cho 2
        if (position > 0 && position % 2 == 0) {
            // Kiểm tra quảng cáo và trạng thái kích hoạt
            if (RewardedAdManager.Companion.getInstance().isAdAvailable() && !isActivated.equals("yes")) {

                // This message takes the image count as a format argument, unlike the "#" replacement used
                // elsewhere.
                String msg = activity.getString(R.string.watchShortToActiveTheme, theme.getImageCount());

                String btn=activity.getString(R.string.text_activate);

                AdTimer.showConfirmDialog(msg, activity, btn, new AdTimer.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Hiển thị quảng cáo sau khi xác nhận
                        RewardedAdManager.Companion.getInstance().showAd(() -> activateTheme(theme), activity);
                    }
                });
            } else {
                confirmUseTheme(theme);


                // When no ad is loaded, the theme is usable without watching one, and a load is
                // started for later clicks.
                if (!RewardedAdManager.Companion.getInstance().isAdAvailable()) {
                    RewardedAdManager.Companion.getInstance().loadAd();
                }
            }
        } else {
            confirmUseTheme(theme);
            if (!RewardedAdManager.Companion.getInstance().isAdAvailable()) {
                RewardedAdManager.Companion.getInstance().loadAd();
            }
        }
    }

    // Kích hoạt chủ đề sau khi người dùng xem quảng cáo
    private void activateTheme(ThemeEntity theme) {
        confirmUseTheme(theme);  // Gọi hàm confirmUseTheme khi người dùng nhấn OK
        // Saved right away, not on dialog confirm, so the theme stays unlocked even if the user
        // dismisses the dialog.
        new Helper(activity).saveStringData(theme.theme, "yes");  // Lưu trạng thái đã kích hoạt

        String msg = activity.getString(R.string.congrate_theme_actived).replace("#",  String.valueOf(theme.getImageCount()));
        AdTimer.showMessage(msg, activity);
    }





}
