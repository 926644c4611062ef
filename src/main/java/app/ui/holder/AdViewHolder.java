/*
 * Shows a banner ad in a list row for users who have not paid, and keeps the banner hidden until
 * an ad has actually loaded. The constructor does all of the work; bind only stores the context.
 */
package app.ui.holder;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppSettings;

import android.content.Context;
import android.view.View;

import app.list.ListItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdViewHolder extends BaseViewHolder {
    private AdView adView;
    private Context context;

    public AdViewHolder(View itemView) {
        super(itemView);
        // For paid users adView is never assigned and stays null, and no ad request is made.
        if (!AppSettings.getInstance(itemView.getContext()).isPaid()) {
            adView = (AdView) itemView.findViewById(R.id.adViewFull);
            // The banner starts GONE so that an empty banner takes no space; the listener below
            // shows it only after onAdLoaded.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void bind(Context context, ListItem item) {
        this.context = context;
    }
}
