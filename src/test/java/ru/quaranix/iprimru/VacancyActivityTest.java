/*
 * Opens VacancyActivity against a local HTTPS server that serves a JSON file of vacancies keyed by
 * id, and checks how the screen fills or removes its parts. startApi writes vacancy 34 with every
 * field set and vacancy 35 with "" or "0" fields. It starts VacancyApiStub on that file and makes
 * paused AsyncTasks run inline, so the data is on screen once setup() returns. stopApi shuts the
 * server after each test.
 */
package ru.quaranix.iprimru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class VacancyActivityTest {
    /**
     * The description holds HTML escaped as entities. The first test expects "Good job", so the
     * screen must unescape the text and drop the tags.
     */
    private static final String FULL = "{\"name\":\"Driver\",\"source_type\":\"hh\",\"education\":\"Higher\","
            + "\"vozrast1\":\"18\",\"vozrast2\":\"35\",\"grafic\":\"Shifts\",\"zanyatost\":\"Full\","
            + "\"paket\":\"Social\",\"opyt\":\"3 years\",\"obyaz\":\"Drive\",\"uslov\":\"Car\","
            + "\"treb\":\"Licence\",\"description\":\"&lt;b&gt;Good&lt;/b&gt; job\"}";
    /**
     * Every optional field here is "" or "0". The second test expects each such field to take away
     * its row or section, and the apply button too.
     */
    private static final String EMPTY = "{\"name\":\"Clerk\",\"source_type\":\"\",\"education\":\"\","
            + "\"vozrast1\":\"0\",\"vozrast2\":\"0\",\"grafic\":\"0\",\"zanyatost\":\"0\",\"paket\":\"\","
            + "\"opyt\":\"0\",\"obyaz\":\"\",\"uslov\":\"\",\"treb\":\"\",\"description\":\"\"}";

    private HttpsServer server;

    @Before
    public void startApi() throws Exception {
        Path vacancies = Files.createTempFile("vacancies", ".json");
        // Vacancies are keyed by their id as a string, matching the last path segment of the link
        // (34 or 35).
        Files.write(vacancies, ("{\"34\":" + FULL + ",\"35\":" + EMPTY + "}").getBytes("UTF-8"));
        server = VacancyApiStub.start(vacancies);
        // With Runnable::run, each AsyncTask runs on the calling thread, so the fetch and the
        // screen update finish inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopApi() {
        server.stop(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void vacancyLinkFillsEveryRowAndSection() {
        Intent intent = new Intent().putExtra("url", "https://quaranix.ru/company/12/vacancies/34/");
        Activity activity = Robolectric.buildActivity(VacancyActivity.class, intent).setup().get();
        // The vacancy name also becomes the activity title.
        assertEquals("Driver", activity.getTitle().toString());
        assertEquals("Driver", text(activity, R.id.vacName));
        assertEquals("Higher", text(activity, R.id.educationVal));
        // The two age bounds are joined with a dash: 18 and 35 give "18-35".
        assertEquals("18-35", text(activity, R.id.vozrastVal));
        assertEquals("Shifts", text(activity, R.id.graficVal));
        assertEquals("Full", text(activity, R.id.zanyatostVal));
        assertEquals("Social", text(activity, R.id.paketVal));
        assertEquals("3 years", text(activity, R.id.opytVal));
        assertEquals("Drive", text(activity, R.id.obyaz));
        assertEquals("Car", text(activity, R.id.uslov));
        assertEquals("Licence", text(activity, R.id.treb));
        assertEquals("Good job", text(activity, R.id.descriptionText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.descLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.applybtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.aboutCompanyBtn).getVisibility());
    }

    @Test
    public void emptyFieldsRemoveTheirRowsSectionsAndApplyButton() {
        // The vacancy link arrives as ACTION_VIEW data instead of the "url" extra. The
        // resolveActivity check shows the manifest sends such site links to VacancyActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://quaranix.ru/company/12/vacancies/35/"));
        assertEquals(VacancyActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(VacancyActivity.class, intent).setup().get();
        assertEquals("Clerk", text(activity, R.id.vacName));
        for (int id : new int[] {R.id.applybtn, R.id.educationTableRow, R.id.vozrastTableRow, R.id.graficTableRow,
                R.id.zanyatostTableRow, R.id.paketTableRow, R.id.opytTableRow, R.id.obyazLayout,
                R.id.uslovLayout, R.id.trebLayout, R.id.descLayout}) {
            // findViewById returns null, so these views are taken out of the layout, not just
            // hidden.
            assertNull(activity.findViewById(id));
        }
        // The company button stays even when every optional field is empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.aboutCompanyBtn).getVisibility());
    }

    @Test
    public void buttonsOpenCompanyPageAndResponseLink() {
        Intent intent = new Intent().putExtra("url", "https://quaranix.ru/company/12/vacancies/34/");
        Activity activity = Robolectric.buildActivity(VacancyActivity.class, intent).setup().get();

        activity.findViewById(R.id.aboutCompanyBtn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompanyActivity.class.getName(), started.getComponent().getClassName());
        // "12" is the path segment after /company/ in the vacancy link.
        assertEquals("12", started.getStringExtra("companyID"));

        activity.findViewById(R.id.applybtn).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The response link opens outside the app with ACTION_VIEW and ends with the vacancy's id,
        // so vacancy 34 gives "vacancyId=34".
        assertTrue(started.getDataString(), started.getDataString().endsWith("vacancyId=34"));
    }
}
