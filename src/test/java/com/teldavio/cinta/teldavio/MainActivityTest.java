package com.teldavio.cinta.teldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity: created, started and resumed. */
    private MainActivity launch() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = pm.getLaunchIntentForPackage("com.teldavio.cinta.teldavio");
        Class<? extends MainActivity> launcher =
                Class.forName(main.getComponent().getClassName()).asSubclass(MainActivity.class);
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    @Test
    public void startShowsTheScreen() throws Exception {
        MainActivity activity = launch();
        for (int id : new int[] {R.id.id_fletxa_esquerra, R.id.id_fletxa_dreta, R.id.id_un,
                R.id.id_dos, R.id.id_tres, R.id.id_quatre, R.id.id_cinc, R.id.id_sis, R.id.id_set,
                R.id.id_buit, R.id.id_nou, R.id.id_volum, R.id.id_nota, R.id.adView}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        TextView vol = activity.findViewById(R.id.id_txt_vol);
        TextView nota = activity.findViewById(R.id.id_txt_nota);
        assertTrue(vol.isShown() && nota.isShown());
        assertEquals(activity.tf, vol.getTypeface());
        assertEquals(activity.tf, nota.getTypeface());
    }
}
