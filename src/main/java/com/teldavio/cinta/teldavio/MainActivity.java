/*
 * Plays nine one-shot samples from one shared SoundPool when their pads are touched, with a volume
 * slider and a stepped pitch slider setting the gain and rate used by the next press. onCreate
 * finds the views, then creates the pool, loads the samples, requests the banner ad and installs
 * the slider and pad listeners; the pool must exist before any load or play call. A silent looping
 * stream of one sample starts at setup and is restarted in onPause and onResume, and the pool is
 * released in onDestroy. The left drawer swaps the background, the right one opens a web page, and
 * onStart shows a cookie notice until its button is pressed.
 */
package com.teldavio.cinta.teldavio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Single screen of nine sample pads with volume and pitch sliders, two side drawers and a banner
 * ad.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate after the arrow listeners are set; this works because those listeners
     * read the field only when clicked.
     */
    DrawerLayout drawerLayout;
    ImageView fletxa_dreta, fletxa_esquerra;
    ListView lv_dreta, lv_esquerra;
    RelativeLayout relativeLayout;
    SoundPool soundPool;
    SeekBar sk_volum, sk_nota;
    AudioManager audioManager;
    String nova_font;
    Typeface tf;
    ImageView un_btn, dos_btn, tres_btn, quatre_btn, cinc_btn, sis_btn, set_btn, buit_btn, nou_btn;
    TextView txt_vol,txt_nota;
    /**
     * Sound IDs returned by SoundPool.load in audios_default; each pad passes its ID to play.
     */
    int un_s, dos_s, tres_s, quatre_s, cinc_s, sis_s, set_s, buit_s, nou_s;
    /**
     * Stream IDs returned by SoundPool.play. Only buit_st is read back, to stop the silent loop
     * before it is restarted.
     */
    int un_st, dos_st, tres_st, quatre_st, cinc_st, sis_st, set_st, buit_st, nou_st;
    /**
     * Gain in the range set by the volume slider, applied equally to left and right channels on
     * each new press.
     */
    float volumen = 1.00f;
    /**
     * Playback rate chosen by the pitch slider; 1.0 plays a sample at its recorded pitch. Streams
     * already playing keep the rate they started with.
     */
    float rate = 1.0f;
    AlertDialog dialog_cookies;

    //google privacy

    String message = "On this site device identifiers are used to personalize content and ads , in order to provide social media features and to analyze traffic . We also share these identifiers and other information on your device with our social media partners , advertising and web analytics . Google policy";
    /**
     * Must appear inside message: onStart places the link span at its first occurrence, here the
     * last two words.
     */
    String messageClickable = "Google policy";
    /**
     * Label of the only dialog button; pressing it is what stops the notice from returning.
     */
    String button_sms = "I understand";

    @Override
    protected void onPause() {
        super.onPause();
        WebView webView = new WebView(this);
        // pauseTimers acts on all WebViews in the process, so a throwaway instance is enough to
        // reach it.
        webView.pauseTimers();
        // Loop -1 repeats until stopped and both volumes are 0, so this stream is silent. The
        // previous loop is stopped first, so only one runs at a time.
        soundPool.stop(buit_st);
        buit_st = soundPool.play(buit_s, 0, 0, 1, -1, rate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebView webView = new WebView(this);
        // Counterpart of onPause: resumes the process-wide WebView timers, then restarts the
        // silent loop with the rate current at this moment.
        webView.resumeTimers();
        soundPool.stop(buit_st);
        buit_st = soundPool.play(buit_s, 0, 0, 1, -1, rate);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart shows the notice again while it is not acknowledged.
        if (dialog_cookies != null) {
            // Dismissing here keeps the dialog from outliving the window it is attached to.
            dialog_cookies.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release every sound and stream ID held in the fields is invalid, so no pad may
        // play after this point.
        soundPool.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // raise the priority of all threads in the current thread group

        final Thread[] threads = new Thread[20];
        int count = Thread.enumerate(threads);
        // count is at most 20, so the byte counter never overflows.
        for(byte i = 0 ; i <count ; i++){
            if(threads[i] != null){
                threads[i].setPriority(Thread.MAX_PRIORITY);
            }
        }

        // ACTION BAR
        fletxa_dreta = findViewById(R.id.id_fletxa_dreta);
        fletxa_dreta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(lv_dreta);
            }
        });
        fletxa_esquerra = findViewById(R.id.id_fletxa_esquerra);
        fletxa_esquerra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(lv_esquerra);
            }
        });

        drawerLayout= findViewById(R.id.id_pantalla);
        // LISTVIEW ESQUERRA
        lv_esquerra = findViewById(R.id.id_listView_esquerra);
        String [] st_esquerra = getResources().getStringArray(R.array.llista_menu);
        ArrayAdapter<String> adp_esquerra = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, st_esquerra);
        lv_esquerra.setAdapter(adp_esquerra);
        lv_esquerra.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions 0 to 3 map to the four background drawables; any other position
                // leaves the background unchanged.
                switch (i) {
                    case 0:
                        relativeLayout.setBackgroundResource(R.drawable.fondo_1);
                        break;
                    case 1:
                        relativeLayout.setBackgroundResource(R.drawable.fondo_2);
                        break;
                    case 2:
                        relativeLayout.setBackgroundResource(R.drawable.fondo_3);
                        break;
                    case 3:
                        relativeLayout.setBackgroundResource(R.drawable.fondo_4);
                        break;
                }
            }
        });
        // LISTVIEW DRETA
        lv_dreta = findViewById(R.id.id_listView_dreta);
        // Only position 4 has a label and an action; tapping the blank rows does nothing.
        String[] st_dreta = {"","","","","FACEBOOK",""};
        ArrayAdapter<String> adp_dreta = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, st_dreta);
        lv_dreta.setAdapter(adp_dreta);
        lv_dreta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i){
                    // Opens the page in whatever app handles ACTION_VIEW for the URI, then closes
                    // the drawer so it is not still open on return.
                    case 4:
                        Intent intent_fb = new Intent(Intent.ACTION_VIEW);
                        intent_fb.setData(Uri.parse("http://www.facebook.com/examplepage"));
                        startActivity(intent_fb);
                        drawerLayout.closeDrawer(lv_dreta);
                        break;
                }
            }
        });

        // GENERAL

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        nova_font="Font/aladdin.ttf";
        // Loaded from the assets folder; the same Typeface is applied to both slider captions.
        tf = Typeface.createFromAsset(getAssets(), nova_font );

        relativeLayout = findViewById(R.id.id_fondo_general);

        sk_volum = findViewById(R.id.id_volum);
        sk_nota = findViewById(R.id.id_nota);
        txt_vol = findViewById(R.id.id_txt_vol);
        txt_vol.setTypeface(tf);

        txt_nota = findViewById(R.id.id_txt_nota);
        txt_nota.setTypeface(tf);

        un_btn = findViewById(R.id.id_un);
        dos_btn = findViewById(R.id.id_dos);
        tres_btn = findViewById(R.id.id_tres);
        quatre_btn = findViewById(R.id.id_quatre);
        cinc_btn = findViewById(R.id.id_cinc);
        sis_btn = findViewById(R.id.id_sis);
        set_btn = findViewById(R.id.id_set);
        buit_btn = findViewById(R.id.id_buit);
        nou_btn = findViewById(R.id.id_nou);

        // Order matters: the pool must exist before samples are loaded, and sample IDs must be set
        // before audios_pad starts the loop and installs the pad listeners.
        soundpool_inici();
        audios_default();
        banner();
        volum_soundpool();
        nota_soundpool();
        audios_pad();
    }

    public void soundpool_inici(){
        // SoundPool.Builder and AudioAttributes exist only from API 21; older devices use the
        // deprecated constructor with the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Do something for lollipop and above versions
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            // Up to 32 streams can sound at once, so fast repeated presses overlap instead of
            // cutting each other off until that limit is reached.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(32)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            // do something for pre-lollipop devices
            soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
        }
    }


    public void audios_default(){
        // Each load has priority 1 and runs asynchronously; the returned ID is usable at once but
        // the sample plays only after loading completes.
        un_s = soundPool.load(this, R.raw.do_1, 1);
        dos_s = soundPool.load(this, R.raw.fa_2, 1);
        tres_s = soundPool.load(this, R.raw.sol_3, 1);
        quatre_s = soundPool.load(this, R.raw.sol_sust_4, 1);
        cinc_s = soundPool.load(this, R.raw.do_5, 1);
        sis_s = soundPool.load(this, R.raw.do_sust_6, 1);
        set_s = soundPool.load(this, R.raw.fa_7, 1);
        // buit_s serves two roles: the sample of the eighth pad and the silent background loop.
        buit_s = soundPool.load(this, R.raw.sol_8, 1);
        nou_s = soundPool.load(this, R.raw.do_9, 1);
    }

    public void volum_soundpool(){

        sk_volum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer progress becomes a fraction, for example progress 50 gives 0.5f; the
                // next play call uses it for both channels.
                volumen = ((float) progress)/100;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void nota_soundpool(){
        sk_nota.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each of the slider positions 0 to 7 selects a fixed rate; any other progress
                // value keeps the previous rate. All chosen rates lie within the 0.5 to 2.0 range
                // that SoundPool accepts.
                if (progress == 0){
                    rate = 1.00f;
                }
                if (progress == 1){
                    rate = 1.145f;
                }
                if (progress == 2){
                    rate = 1.250f;
                }
                if (progress == 3){
                    rate = 1.300f;
                }
                if (progress == 4){
                    rate = 1.334f;
                }
                if (progress == 5){
                    rate = 1.485f;
                }
                if (progress == 6){
                    rate = 1.720f;
                }
                if (progress == 7){
                    rate = 1.905f;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void audios_pad(){
        // Starts the silent loop for the first time, before any pad can be pressed.
        buit_st = soundPool.play(buit_s, 0, 0, 1, -1, rate);
        // Only the listener registration runs on this thread; the touch callbacks themselves are
        // delivered on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                un_btn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Only ACTION_DOWN plays a sample, so each touch sounds once on contact
                        // and lifting the finger never stops it.
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                un_st = soundPool.play(un_s, volumen, volumen, 1, 0, rate);
                                break;
                        }
                        // Returning true consumes the whole gesture, so the pad keeps receiving
                        // the later events of the same touch and no click handling runs.
                        return true;
                    }
                });

                dos_btn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                dos_st = soundPool.play(dos_s, volumen, volumen, 1, 0, rate);
                                break;
                        }
                        return true;
                    }
                });


                tres_btn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                tres_st = soundPool.play(tres_s, volumen, volumen, 1, 0, rate);
                                break;
                        }
                        return true;
                    }
                });

                quatre_btn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                quatre_st = soundPool.play(quatre_s, volumen, volumen, 1, 0, rate);
                                break;
                        }
                        return true;
                    }
                });

                cinc_btn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                cinc_st = soundPool.play(cinc_s, volumen, volumen, 1, 0, rate);
                                break;
                        }
                        return true;
                    }
                });

                sis_btn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                sis_st = soundPool.play(sis_s, volumen, volumen, 1, 0, rate);
                                break;
                        }
                        return true;
                    }
                });

                set_btn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                set_st = soundPool.play(set_s, volumen, volumen, 1, 0, rate);
                                break;
                        }
                        return true;
                    }
                });

                buit_btn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Same sample as the silent background loop, but played once at
                                // the current slider volume. buit_st keeps the loop's stream ID.
                                soundPool.play(buit_s, volumen, volumen, 1, 0, rate);
                                break;
                        }
                        return true;
                    }
                });

                nou_btn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Priority 1 and loop 0 mean one playback at the current volume
                                // and rate; when all 32 streams are busy the pool decides which
                                // stream yields.
                                nou_st = soundPool.play(nou_s, volumen, volumen, 1, 0, rate);
                                break;
                        }
                        return true;
                    }
                });
            }
        }).start();
    }

    /**
     * Builds and loads the banner ad. It is called once from onCreate.
     */
    public void banner(){

        // The AdView must be declared in activity_main, since it is looked up after
        // setContentView.
        AdView mAdView = findViewById(R.id.adView);
        // Keywords are hints for ad targeting sent with the request; the builder ignores nothing,
        // so each entry, trailing space included, is passed as written.
        AdRequest adRequest = new AdRequest.Builder()

                .addKeyword("drum")
                .addKeyword("percusion")
                .addKeyword("hang drum")
                .addKeyword("espiritual")
                .addKeyword("paz")
                .addKeyword("armonia")
                .addKeyword("mistico")
                .addKeyword("zen")
                .addKeyword("amor")
                .addKeyword("gong")
                .addKeyword("ying yang")
                .addKeyword("musica")
                .addKeyword("comatico")
                .addKeyword("panart")
                .addKeyword("hang drum achat")
                .addKeyword("buy a hang drum")
                .addKeyword("hangdrum")
                .addKeyword("hang drum prix ")
                .addKeyword("hang musikinstrument")
                .addKeyword("hang drum kaufen")
                .addKeyword("djembe")
                .addKeyword("percussion instruments")
                .addKeyword("steel drum")
                .addKeyword("baterias percusion")
                .addKeyword("zen meditation")
                .addKeyword("meditation")
                .addKeyword("meditacion")
                .addKeyword("zen definition")
                .addKeyword("zen buddhism")
                .addKeyword("yoga")
                .addKeyword("pilates")
                .addKeyword("reiki")
                .addKeyword("buddha")
                .addKeyword("drum magazine")
                .addKeyword("tai chi")
                .addKeyword("drum beats")
                .addKeyword("corepower yoga")
                .addKeyword("yoga music")
                .addKeyword("meditation techniques")
                .addKeyword("瑜伽")
                .addKeyword("yoga class")


                .build();
        // Loading is asynchronous; the banner fills in once a response arrives.
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Private preferences file holding one flag; a missing key counts as first run, so a fresh
        // install shows the notice.
        final SharedPreferences settings = getSharedPreferences(
                "localPreferences", MODE_PRIVATE);
        // The flag is cleared only by the dialog button, so closing the notice any other way makes
        // it appear again on the next onStart.
        if (settings.getBoolean("isFirstRun", true)) {

            final SpannableString messageSpannable = new SpannableString(message);
            // Opens the privacy policy page in the browser when the linked words are tapped.
            final ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse("http://www.google.com/policies/privacy/"));
                    startActivity(browserIntent);

                }
            };
            // The span covers messageClickable from its first index to index plus length; if the
            // text were absent indexOf would return -1 and the span bounds would be invalid.
            messageSpannable.setSpan(clickableSpan, message.indexOf(messageClickable),
                    message.indexOf(messageClickable) + messageClickable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // show() must run before findViewById, because the dialog's message view exists only
            // once the dialog is shown; the dialog is also kept so onStop can dismiss it.
            TextView dialogMessage = (dialog_cookies = new AlertDialog.Builder(MainActivity.this).setTitle("Cookies")
                    .setMessage(messageSpannable).setNeutralButton(button_sms, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // apply writes the flag in the background, and later onStart calls
                            // read false and skip the notice.
                            settings.edit().putBoolean("isFirstRun", false)
                                    .apply();
                        }
                    }).show()).findViewById(android.R.id.message);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan,
            // and the link would not respond.
            dialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
