/*
 * Builds one static table from activity, fragment and dialog classes to the strings reported as
 * their screen names, and gives subclasses a lookup helper that turns a missing entry into "N/A".
 * The table is filled by a static block that runs once when the class is first used, so it is
 * complete before any code can read it, and every subclass shares the same table through the
 * protected field.
 */
package com.samsung.radio.submitlog;

import com.samsung.radio.FloatingBannerActivity;
import com.samsung.radio.MusicRadioCertificationActivity;
import com.samsung.radio.MusicRadioEntryActivity;
import com.samsung.radio.MusicRadioLockScreenActivity;
import com.samsung.radio.MusicRadioLyricsActivity;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.NoticeActivity;
import com.samsung.radio.PromotionActivity;
import com.samsung.radio.fragment.AnnouncementsFragment;
import com.samsung.radio.fragment.AppInfoPageFragment;
import com.samsung.radio.fragment.CustomizeDialFragment;
import com.samsung.radio.fragment.DownloadedStationsFragment;
import com.samsung.radio.fragment.FavoriteSongsFragment;
import com.samsung.radio.fragment.FineTuningFragment;
import com.samsung.radio.fragment.GenreEditorFragment;
import com.samsung.radio.fragment.GlobalMenuFragment;
import com.samsung.radio.fragment.GoPremiumFragment;
import com.samsung.radio.fragment.HelpAndSupportFragment;
import com.samsung.radio.fragment.InputVoucherCodeFragment;
import com.samsung.radio.fragment.LicensesPageFragment;
import com.samsung.radio.fragment.NewUserTutorialFragment;
import com.samsung.radio.fragment.PlayHistoryFragment;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.fragment.TabletRadioDialFragment;
import com.samsung.radio.fragment.TermsAndTutorialActivity;
import com.samsung.radio.fragment.TipsPageFragment;
import com.samsung.radio.fragment.TutorialFragment;
import com.samsung.radio.fragment.ViewLyricsNewFragment;
import com.samsung.radio.fragment.ViewStationDetailsFragment;
import com.samsung.radio.fragment.createstation.CreateStationFragment;
import com.samsung.radio.fragment.createstation.CreateStationWithPromotionFragment;
import com.samsung.radio.fragment.dialog.playlist.PlaylistCreateDialog;
import com.samsung.radio.fragment.ExhibitionFragment;
import com.samsung.radio.fragment.mystation.ManageMyStationsFragment;
import com.samsung.radio.fragment.mystation.editstation.EditStationFragment;
import com.samsung.radio.fragment.playlist.PlaylistFragment;
import com.samsung.radio.view.PostRollActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps screen classes to the screen names used in submitted logs.
 */
public abstract class ScreenNameRegistry {

    /**
     * Keys are exact Class objects, so a subclass of a listed screen has no entry of its own and
     * must be added separately to get a name.
     */
    protected static Map<Class<?>, String> screenNames = new HashMap<Class<?>, String>();

    static {
        // Most entries repeat the simple class name, but only the string is reported, so renaming
        // a class leaves its logged name unchanged, while editing a string here changes what the
        // logs show.
        screenNames.put(AnnouncementsFragment.class, "AnnouncementsFragment");
        screenNames.put(AppInfoPageFragment.class, "AppInfoPageFragment");
        screenNames.put(CustomizeDialFragment.class, "CustomizeDialFragment");
        screenNames.put(CreateStationFragment.class, "CreateStationFragment");
        // Both station-creation screens report the same name, so their entries in the logs cannot
        // be told apart.
        screenNames.put(CreateStationWithPromotionFragment.class, "CreateStationFragment");
        screenNames.put(DownloadedStationsFragment.class, "DownloadedStationsFragment");
        screenNames.put(EditStationFragment.class, "EditStationFragment");
        // Here, and for the fine-tuning, voucher, certification, entry, main, lock-screen, lyrics
        // and promotion screens, the reported name differs from the class name, and some of these
        // names contain spaces, so searches in the logs must use these strings.
        screenNames.put(ExhibitionFragment.class, "MarketingMainFragment");
        screenNames.put(FavoriteSongsFragment.class, "FavoriteSongsFragment");
        screenNames.put(FineTuningFragment.class, "FineTuneFragment");
        screenNames.put(FloatingBannerActivity.class, "FloatingBannerActivity");
        screenNames.put(GenreEditorFragment.class, "GenreEditorFragment");
        screenNames.put(GlobalMenuFragment.class, "GlobalMenuFragment");
        screenNames.put(HelpAndSupportFragment.class, "HelpAndSupportFragment");
        screenNames.put(InputVoucherCodeFragment.class, "VoucherCodeRegistrationFragment");
        screenNames.put(LicensesPageFragment.class, "LicensesPageFragment");
        screenNames.put(ManageMyStationsFragment.class, "ManageMyStationsFragment");
        screenNames.put(MusicRadioCertificationActivity.class, "ExplicitCertificationActivity");
        screenNames.put(MusicRadioEntryActivity.class, "Splash Screen");
        screenNames.put(MusicRadioMainActivity.class, "MusicRadio MainScreen");
        screenNames.put(MusicRadioLockScreenActivity.class, "LockScreenActivity");
        screenNames.put(MusicRadioLyricsActivity.class, "LyricsActivity");
        screenNames.put(NewUserTutorialFragment.class, "NewUserTutorialFragment");
        screenNames.put(NoticeActivity.class, "NoticeActivity");
        screenNames.put(PlayHistoryFragment.class, "PlayHistoryFragment");
        screenNames.put(PlaylistFragment.class, "PlaylistFragment");
        screenNames.put(PlaylistCreateDialog.class, "PlaylistCreateDialog");
        screenNames.put(PostRollActivity.class, "PostRollActivity");
        screenNames.put(GoPremiumFragment.class, "GoPremiumFragment");
        screenNames.put(PromotionActivity.class, "PromotionWebView Screen");
        screenNames.put(RadioDialFragment.class, "RadioDialFragment");
        screenNames.put(SettingsFragment.class, "SettingsFragment");
        screenNames.put(TabletRadioDialFragment.class, "TabletRadioDialFragment");
        screenNames.put(TermsAndTutorialActivity.class, "TermsAndTutorialActivity");
        screenNames.put(TipsPageFragment.class, "TipsPageFragment");
        screenNames.put(TutorialFragment.class, "TutorialFragment");
        screenNames.put(ViewStationDetailsFragment.class, "ViewStationDetailsFragment");
        screenNames.put(ViewLyricsNewFragment.class, "ViewLyricsNewFragment");
    }

    /**
     * Reads from the map passed in, not from screenNames, and returns "N/A" both when the key is
     * absent and when it maps to null; a key that is not a String, such as a Class, never equals a
     * String key, so it also gives "N/A".
     */
    protected String lookupName(HashMap<String, String> namesMap, Object key) {
        String name = namesMap.get(key);
        return (name == null) ? "N/A" : name;

    }

}
