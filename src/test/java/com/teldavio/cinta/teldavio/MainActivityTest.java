/*
 * Drives the app's main activity under Robolectric and checks what a user sees and hears: the
 * controls on screen, the sample, volume and rate each pad touch sends to the SoundPool, the two
 * side drawers, the banner's ad request and the first-run cookies notice. Every test starts from
 * launch(), which finds the launcher class through the package's launch intent and runs it to
 * resumed. The pad helpers wait for the touch listeners before dispatching, and the drawer helpers
 * pump computeScroll and the main looper so a slide completes. Sound checks read ShadowSoundPool's
 * recorded playbacks, mostly after clearPlayed so earlier plays do not count.
 */
package com.teldavio.cinta.teldavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity: created, started and resumed. */
    private ActivityController<? extends MainActivity> launch() throws Exception {
        // Going through the package manager rather than naming MainActivity builds whatever class
        // the manifest launches; asSubclass throws ClassCastException if that class does not
        // extend MainActivity.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = pm.getLaunchIntentForPackage("com.teldavio.cinta.teldavio");
        Class<? extends MainActivity> launcher =
                Class.forName(main.getComponent().getClassName()).asSubclass(MainActivity.class);
        // setup() runs create, start, postCreate, resume and visible, so the views are attached
        // and shown when the test gets the activity.
        return Robolectric.buildActivity(launcher, main).setup();
    }

    /** Lands (or lifts) a finger on a pad, once audios_pad's thread has set the listeners. */
    private static void touch(MainActivity activity, int pad, int action) throws Exception {
        // nou_btn's listener is the sign that the listeners are in place; the loop polls every 5
        // ms for at most 1000 tries, about five seconds, then dispatches anyway, so a late
        // listener surfaces as a failed playback assertion rather than a hang.
        for (int i = 0; i < 1000 && shadowOf(activity.nou_btn).getOnTouchListener() == null; i++) {
            Thread.sleep(5);
        }
        // Dispatching through the view runs its OnTouchListener, the same path a real finger
        // takes; the event's times and position are all zero.
        activity.findViewById(pad).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Hits the first pad and tells how do_1 was played. */
    private static ShadowSoundPool.Playback hit(MainActivity activity) throws Exception {
        touch(activity, R.id.id_un, MotionEvent.ACTION_DOWN);
        List<ShadowSoundPool.Playback> plays =
                shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.do_1);
        // Takes the newest do_1 playback, so after several hits the result reflects the sliders at
        // the last hit; if the pad played nothing the list is empty and get(-1) throws.
        return plays.get(plays.size() - 1);
    }

    /** Drives the drawer's slide, which nothing draws here to finish. */
    private static void settle(DrawerLayout drawers) {
        // Fifty rounds of 20 ms give the drawer about one second of looper time, and each
        // computeScroll call advances the slide that a drawn frame would otherwise advance.
        for (int i = 0; i < 50; i++) {
            drawers.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Clicks an arrow and sees its drawer open. */
    private static ListView openDrawer(MainActivity activity, int arrow, int drawer) {
        ListView list = activity.findViewById(drawer);
        activity.findViewById(arrow).performClick();
        settle(activity.drawerLayout);
        // Later steps in each drawer test rely on starting from a fully open drawer.
        assertTrue(activity.drawerLayout.isDrawerOpen(list));
        return list;
    }

    @Test
    public void startShowsTheScreen() throws Exception {
        MainActivity activity = launch().get();
        // Both arrows, all nine pads, the two sliders and the banner must be shown, which needs
        // the activity visible and every ancestor view visible.
        for (int id : new int[] {R.id.id_fletxa_esquerra, R.id.id_fletxa_dreta, R.id.id_un,
                R.id.id_dos, R.id.id_tres, R.id.id_quatre, R.id.id_cinc, R.id.id_sis, R.id.id_set,
                R.id.id_buit, R.id.id_nou, R.id.id_volum, R.id.id_nota, R.id.adView}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        TextView vol = activity.findViewById(R.id.id_txt_vol);
        TextView nota = activity.findViewById(R.id.id_txt_nota);
        assertTrue(vol.isShown() && nota.isShown());
        // Both labels must carry the activity's own tf typeface.
        assertEquals(activity.tf, vol.getTypeface());
        assertEquals(activity.tf, nota.getTypeface());
    }

    @Test
    public void eachPadPlaysItsOwnSampleOnce() throws Exception {
        MainActivity activity = launch().get();
        int[] pads = {R.id.id_un, R.id.id_dos, R.id.id_tres, R.id.id_quatre, R.id.id_cinc,
                R.id.id_sis, R.id.id_set, R.id.id_buit, R.id.id_nou};
        // The two arrays are parallel: pad i must play sample i, for example the eighth pad,
        // id_buit, plays sol_8.
        int[] samples = {R.raw.do_1, R.raw.fa_2, R.raw.sol_3, R.raw.sol_sust_4, R.raw.do_5,
                R.raw.do_sust_6, R.raw.fa_7, R.raw.sol_8, R.raw.do_9};
        // Clearing first matters because resume already plays sol_8 as a silent loop (see the last
        // test), which would make the sol_8 count 2.
        shadowOf(activity.soundPool).clearPlayed();
        for (int i = 0; i < pads.length; i++) {
            touch(activity, pads[i], MotionEvent.ACTION_DOWN);
            List<ShadowSoundPool.Playback> plays =
                    shadowOf(activity.soundPool).getResourcePlaybacks(samples[i]);
            assertEquals(1, plays.size());
            // The expected Playback copies the recorded soundId and requires, at default slider
            // positions, full volume on both sides, priority 1, no loop and rate 1.
            assertEquals(new ShadowSoundPool.Playback(plays.get(0).soundId, 1f, 1f, 1, 0, 1f),
                    plays.get(0));
        }
    }

    @Test
    public void liftingAFingerPlaysNothing() throws Exception {
        MainActivity activity = launch().get();
        shadowOf(activity.soundPool).clearPlayed();
        touch(activity, R.id.id_un, MotionEvent.ACTION_UP);
        // The check covers everything recorded since clearPlayed, so any do_1 play caused by the
        // lift fails the test.
        assertFalse(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.do_1));
    }

    @Test
    public void volumeSliderSetsTheNextHitsVolume() throws Exception {
        MainActivity activity = launch().get();
        SeekBar volum = activity.findViewById(R.id.id_volum);
        assertEquals(100, volum.getMax());
        assertEquals(100, volum.getProgress());
        // The slider runs 0 to 100 and starts at its maximum; progress 35 must reach the next hit
        // as 0.35 on both channels, that is progress divided by 100, within 1e-6.
        volum.setProgress(35);
        ShadowSoundPool.Playback play = hit(activity);
        assertEquals(0.35f, play.leftVolume, 1e-6);
        assertEquals(0.35f, play.rightVolume, 1e-6);
    }

    @Test
    public void pitchSliderStepsSetTheNextHitsRate() throws Exception {
        MainActivity activity = launch().get();
        SeekBar nota = activity.findViewById(R.id.id_nota);
        assertEquals(7, nota.getMax());
        float[] rates = {1.00f, 1.145f, 1.250f, 1.300f, 1.334f, 1.485f, 1.720f, 1.905f};
        float[] played = new float[rates.length];
        // Step 0 is taken before any setProgress, so it also checks that the starting rate is 1.0;
        // each later step sets the slider and hits once, so step 3 must give 1.300.
        played[0] = hit(activity).rate;
        for (int step = 1; step < rates.length; step++) {
            nota.setProgress(step);
            played[step] = hit(activity).rate;
        }
        assertArrayEquals(rates, played, 1e-6f);
    }

    @Test
    public void leftDrawerSetsTheBackground() throws Exception {
        MainActivity activity = launch().get();
        ListView menu = openDrawer(activity, R.id.id_fletxa_esquerra, R.id.id_listView_esquerra);
        String[] entries = activity.getResources().getStringArray(R.array.llista_menu);
        // The left list must show llista_menu's entries in the same order.
        assertEquals(entries.length, menu.getAdapter().getCount());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getAdapter().getItem(i));
        }
        View fons = activity.findViewById(R.id.id_fondo_general);
        // A null view still reaches the item listener; here position 1 must set fondo_2 and
        // position 3 fondo_4 on the general background.
        menu.performItemClick(null, 1, 1);
        assertEquals(R.drawable.fondo_2, shadowOf(fons.getBackground()).getCreatedFromResId());
        menu.performItemClick(null, 3, 3);
        assertEquals(R.drawable.fondo_4, shadowOf(fons.getBackground()).getCreatedFromResId());
    }

    @Test
    public void rightDrawerOpensTheFacebookPage() throws Exception {
        MainActivity activity = launch().get();
        ListView links = openDrawer(activity, R.id.id_fletxa_dreta, R.id.id_listView_dreta);
        assertEquals("FACEBOOK", links.getAdapter().getItem(4));
        // Entry 4 is the Facebook label; clicking it must start an ACTION_VIEW intent for the page
        // and close the drawer, whose slide settle lets finish before the check.
        links.performItemClick(null, 4, 4);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.facebook.com/examplepage", page.getDataString());
        settle(activity.drawerLayout);
        assertFalse(activity.drawerLayout.isDrawerOpen(links));
    }

    @Test
    public void blankRightEntryDoesNothing() throws Exception {
        MainActivity activity = launch().get();
        ListView links = openDrawer(activity, R.id.id_fletxa_dreta, R.id.id_listView_dreta);
        // Position 0 of the right list must start nothing and leave the drawer open even after the
        // slide has had time to move.
        links.performItemClick(null, 0, 0);
        settle(activity.drawerLayout);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.drawerLayout.isDrawerOpen(links));
    }

    @Test
    public void bannerGetsTheRequestWithTheKeywords() throws Exception {
        MainActivity activity = launch().get();
        AdView banner = activity.findViewById(R.id.adView);
        // The banner must have been handed a request with 41 keywords; the builder keeps them in a
        // LinkedHashSet, so a repeated keyword would lower the count.
        assertEquals(41, banner.getRequest().getKeywords().size());
        assertTrue(banner.getRequest().getKeywords().contains("hang drum"));
        assertTrue(banner.getRequest().getKeywords().contains("yoga class"));
    }

    @Test
    public void cookiesNoticeLinksThePolicyAndIsAcknowledged() throws Exception {
        MainActivity activity = launch().get();
        // The notice shows on this launch because Robolectric gives each test fresh shared
        // preferences.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("Cookies", shadowOf(notice).getTitle());
        TextView message = notice.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        // The message must be a Spanned whose first ClickableSpan covers exactly the text Google
        // policy; clicking it must open the privacy page with ACTION_VIEW.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Google policy", text.subSequence(
                text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(message);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://www.google.com/policies/privacy/", policy.getDataString());

        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // idle runs what the neutral click posted, and afterwards isFirstRun in localPreferences
        // must read false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSharedPreferences("localPreferences", 0)
                .getBoolean("isFirstRun", true));
        int shown = ShadowDialog.getShownDialogs().size();
        // A second launch in the same test shares those preferences, so it must add no dialog to
        // the shown count.
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cookiesNoticeDismissedOtherwiseShowsAgain() throws Exception {
        launch();
        // Cancelling instead of pressing the button leaves isFirstRun unset, so the next launch
        // must show exactly one more dialog, and the latest one must be showing.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pauseAndResumeStartTheSilentLoop() throws Exception {
        ActivityController<? extends MainActivity> controller = launch();
        ShadowSoundPool pool = shadowOf(controller.get().soundPool);
        // Clearing drops the loop started during setup's resume, so pause must add one sol_8 play
        // and resume a second.
        pool.clearPlayed();
        controller.pause();
        assertEquals(1, pool.getResourcePlaybacks(R.raw.sol_8).size());
        controller.resume();
        List<ShadowSoundPool.Playback> loops = pool.getResourcePlaybacks(R.raw.sol_8);
        assertEquals(2, loops.size());
        for (ShadowSoundPool.Playback loop : loops) {
            // Each loop plays at zero volume on both sides with loop -1, which repeats until
            // stopped, priority 1 and rate 1.
            assertEquals(new ShadowSoundPool.Playback(loop.soundId, 0f, 0f, 1, -1, 1f), loop);
        }
    }
}
