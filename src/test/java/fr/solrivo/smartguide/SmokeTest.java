package fr.solrivo.smartguide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import fr.solrivo.smartguide.activity.SplashActivity;
import fr.solrivo.smartguide.activity.TwoStepsPackageActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splash() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TwoStepsPackageActivity.class.getName(), next.getComponent().getClassName());
    }
}
