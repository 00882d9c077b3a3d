/*
 * Tests for the lock-screen feature and its wallpaper screen. The home switch turns the feature
 * on, and a screen-off broadcast then starts LockScreenActivity, whose note list opens a note once
 * the keyguard is unlocked. The wallpaper tests cover a free server wallpaper, a locked one that
 * shows a dialog and is unlocked by a rewarded ad, a gallery picture that is cropped and copied,
 * and the no-network hint. Helpers lay lists out at 1080x1920 so rows are bound, and read the
 * chosen wallpaper from preferences keyed by user id. clean() resets static and stored state
 * before each test.
 */
package com.syvitia.android.note.ui.lockScreen;

import android.os.Looper;

import com.syvitia.mingle.cropper.CropImageView;

import java.time.Duration;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.ui.lockScreen.adapter.WallPaperAdapter;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.ui.subscribe.SubscribeProActivityTest;
import com.syvitia.android.note.utils.AdManager;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.NoteWallpaperModule;
import com.syvitia.note.core.module.note.model.WallPaperItem;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static com.syvitia.android.note.desk_widget.DeskWidgetTest.openedFromHome;
import static com.syvitia.android.note.desk_widget.DeskWidgetTest.postTextNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


@RunWith(AppTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the keyguard service, used to report the phone as locked or unlocked around
     * clicks.
     */
    private final ShadowKeyguardManager keyguard = shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));

    @Before
    public void clean() {
        // The receiver registered for an earlier test's Application went with it.
        ReflectionHelpers.setStaticField(LockScreenActivity.class, "screenOffReceiver", null);
        // Clears the stored wallpaper list string and the current category so each test starts
        // from the same state.
        SharePreferenceUtils.setEntryPreference(app, "key_note_wallpaper_list", "");
        ConfigMng.setCurrCategoryId(-1L);
    }

    private static void layout(View view) {
        // An exact 1080x1920 measure and layout make the RecyclerView create holders for its
        // visible rows; without it findViewHolderForAdapterPosition returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void clickRow(RecyclerView list, int position) {
        // Scrolling before the layout makes sure the requested position is among the bound rows.
        list.scrollToPosition(position);
        layout(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View content = row.findViewById(R.id.ll_note_item);
        (content != null ? content : row).performClick();
        AppTestSupport.idle();
    }

    private String selectedWallpaper() {
        // The key includes the user id; null means no wallpaper has been chosen.
        return SharePreferenceUtils.getStringPreference(app,
                NoteWallpaperModule.KEY_NOTE_SELECT_WALLPAPER + AppUtils.getUserId(), null);
    }

    /** Turns the home's lock-screen switch on. */
    private static void switchOnFromHome() {
        MainHomeActivity home = AppTestSupport.startHome();
        CompoundButton lockSwitch = (CompoundButton) home.findViewById(R.id.lockScreenSwitch);
        // Set unchecked first so the click always leaves the switch on.
        lockSwitch.setChecked(false);
        lockSwitch.setPressed(true);
        lockSwitch.performClick();
    }

    /** Lets the screen go off and opens what the app started. */
    private LockScreenActivity screenOff() {
        // Earlier starts are cleared so the next started activity is the one caused by this
        // broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppTestSupport.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
    }

    /** Opens the wallpapers from the lock screen's button once the user unlocks the phone. */
    private WallPaperActivity wallpapersFromLockScreen() throws Exception {
        switchOnFromHome();
        LockScreenActivity lock = screenOff();
        // The button is clicked while the phone reports locked and the unlock follows, after which
        // the wallpaper screen is expected to start.
        keyguard.setKeyguardLocked(true);
        lock.findViewById(R.id.lock_wallpaper_btn).performClick();
        keyguard.setKeyguardLocked(false);
        final WallPaperActivity wallpapers = AppTestSupport.startNext(lock, WallPaperActivity.class);
        final RecyclerView list = (RecyclerView) wallpapers.findViewById(R.id.wallpaper_list);
        // At least three items: the gallery entry at position 0 and the server wallpapers with ids
        // 1 and 2 used by the tests.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() >= 3);
        return wallpapers;
    }

    /**
     * Finds a wallpaper by its item id rather than a fixed position, failing the test if it is
     * absent.
     */
    private static int positionOf(WallPaperActivity wallpapers, int id) {
        WallPaperAdapter adapter = (WallPaperAdapter) ((RecyclerView) wallpapers.findViewById(R.id.wallpaper_list)).getAdapter();
        for (int i = 0; i < adapter.dataList.size(); i++) {
            if (((WallPaperItem) adapter.dataList.get(i)).id == id) {
                return i;
            }
        }
        throw new AssertionError("no wallpaper " + id);
    }

    @Test
    public void switchOnOpensTheLockScreenWhenTheScreenGoesOff() {
        switchOnFromHome();
        LockScreenActivity lock = screenOff();
        assertTrue(ConfigMng.isEnableLockScreen());
        assertTrue(lock.findViewById(R.id.lock_note_list).isShown());
    }

    @Test
    public void lockScreenListsTheNotesAndOpensOneAfterUnlock() throws Exception {
        switchOnFromHome();
        final NoteInfo note = postTextNote("lock note " + System.nanoTime());
        LockScreenActivity lock = screenOff();
        RecyclerView list = (RecyclerView) lock.findViewById(R.id.lock_note_list);
        final MainNoteAdapter adapter = (MainNoteAdapter) list.getAdapter();
        // The lock screen's list fills asynchronously, so the test polls until the posted note
        // appears.
        AppTestSupport.waitFor(() -> indexOf(adapter, note) >= 0);

        keyguard.setKeyguardLocked(true);
        clickRow(list, indexOf(adapter, note));
        keyguard.setKeyguardLocked(false);

        assertTrue(lock.isFinishing());
        // The note editor intent is reached through openedFromHome, and it carries the note's
        // client id in oper_note_clientid.
        Intent opened = openedFromHome(shadowOf(lock).getNextStartedActivity());
        assertEquals(ImageTextNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals((long) note.getNote_client_id(), opened.getLongExtra("oper_note_clientid", 0));
    }

    private static int indexOf(MainNoteAdapter adapter, NoteInfo note) {
        for (int i = 0; i < adapter.notes.size(); i++) {
            if (note.getNote_client_id().equals(adapter.notes.get(i).getNote_client_id())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void serverWallpaperIsChosenAndALockedOneAsksToUnlock() throws Exception {
        WallPaperActivity wallpapers = wallpapersFromLockScreen();
        RecyclerView list = (RecyclerView) wallpapers.findViewById(R.id.wallpaper_list);

        // Wallpaper 1 is free: choosing it stores an http URL. Wallpaper 2 is locked: clicking it
        // shows exactly one more dialog and leaves the choice unchanged.
        clickRow(list, positionOf(wallpapers, 1));
        AppTestSupport.waitFor(() -> selectedWallpaper() != null);
        assertTrue(selectedWallpaper().startsWith("http"));
        String chosen = selectedWallpaper();

        int shown = ShadowDialog.getShownDialogs().size();
        clickRow(list, positionOf(wallpapers, 2));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(chosen, selectedWallpaper());
    }

    @Test
    public void lockedWallpaperIsUnlockedByWatchingTheRewardedAd() throws Exception {
        SubscribeProActivityTest.login();
        // Every media source reports 3000 ms of length and no preparation delay, so the ad video
        // can play to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        WallPaperActivity wallpapers = wallpapersFromLockScreen();
        AppTestSupport.waitFor(() -> Contrl.getAdConfig(wallpapers) != null);
        RecyclerView list = (RecyclerView) wallpapers.findViewById(R.id.wallpaper_list);
        int locked = positionOf(wallpapers, 2);
        clickRow(list, locked);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The ad config must be loaded before the rewarded ad in slot 15 is waited for and
        // offered.
        AppTestSupport.waitFor(() -> AdManager.getInstance().isLoadedAd(15));
        dialog.findViewById(R.id.ll_see_ad).performClick();
        AppTestSupport.waitFor(() -> {
            // Each poll advances the main looper 500 ms, letting the ad play until its close
            // button is visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View close = dialog.findViewById(R.id.img_close);
            return close != null && close.getVisibility() == View.VISIBLE;
        });
        dialog.findViewById(R.id.img_close).performClick();
        // The locked item's image URL is read so the wait can compare it with the stored choice.
        String image = ((WallPaperItem) ((WallPaperAdapter) list.getAdapter()).dataList.get(locked)).image;
        // The reward is reported, which lets the server unlock the wallpaper.
        AppTestSupport.waitFor(() -> image.equals(selectedWallpaper()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureIsCroppedAndKeptAsTheWallpaper() throws Exception {
        WallPaperActivity wallpapers = wallpapersFromLockScreen();
        // Position 0 asks for a picture from the gallery with ACTION_GET_CONTENT.
        clickRow((RecyclerView) wallpapers.findViewById(R.id.wallpaper_list), 0);
        Intent pick = shadowOf(wallpapers).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A solid red 400x600 PNG, so any pixel of the result should decode as red.
            Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(wallpapers).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The lock screen's start of this screen is still logged: wait for the cropper's own.
        AppTestSupport.waitFor(() -> CropImageActivity.class.getName().equals(
                shadowOf(wallpapers).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent cropIntent = shadowOf(wallpapers).getNextStartedActivityForResult().intent;
        final CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        final CropImageView cropView = crop.findViewById(R.id.crop_img_view);
        // The crop window is placed on the picture at the view's next layout.
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cropView.getVisibility() == View.VISIBLE && cropView.getCroppedImage() != null;
        });
        crop.findViewById(R.id.btn_save).performClick();
        AppTestSupport.waitFor(() -> crop.isFinishing());
        // The cropper must finish with RESULT_OK; its result intent is then fed back to the
        // wallpaper screen.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        shadowOf(wallpapers).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        AppTestSupport.waitFor(() -> selectedWallpaper() != null);
        File kept = new File(selectedWallpaper());
        // The kept file lives in the app's lock_wallpaper folder and is a different file from the
        // path the cropper returned.
        assertEquals(new File(app.getFilesDir(), "lock_wallpaper"), kept.getParentFile());
        int pixel = BitmapFactory.decodeFile(kept.getPath()).getPixel(10, 10);
        // Red is checked within a tolerance rather than exactly, since the picture is encoded and
        // decoded again.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        assertNotEquals(shadowOf(crop).getResultIntent().getStringExtra("key_ret_bmp_path"), kept.getPath());
    }

    @Test
    public void wallpapersWithoutNetworkShowTheErrorHint() throws Exception {
        // With no active network the wallpaper screen shows its error hint.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final WallPaperActivity wallpapers = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
        AppTestSupport.waitFor(() -> wallpapers.findViewById(R.id.wallpaper_hint).getVisibility() == View.VISIBLE);
    }
}
