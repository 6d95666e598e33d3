/*
 * Shows one job vacancy: the activity takes a link to the vacancy, pulls a company ID and a
 * vacancy ID out of it, and fetches the vacancy's JSON in the background with ParseTask. When the
 * download finishes on the UI thread, setGUI fills the title and info rows and either fills or
 * removes each optional row, card and button, depending on whether its field is empty or "0". The
 * two IDs kept as fields are reused later by onButtonClick, to open the company screen or an
 * external apply page.
 */
package ru.quaranix.iprimru;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VacancyActivity extends AppCompatActivity {

    /**
     * Holds the incoming link first, then is overwritten in onCreate with the API request address
     * built from vacancyID.
     */
    String url;
    String companyID;
    String vacancyID;
    public Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_vacancy);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here because the toolbar was just installed as the
            // action bar.
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeButtonEnabled(true);
        }
        Intent intent = getIntent();

        // A VIEW intent carries the link as its data URI, while an in-app launch passes it as the
        // "url" extra.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            url = uri.toString();
        } else {
            // Если переходим по кнопке на экране, то нам надо достать URL из Extra параметров.
            url = getIntent().getStringExtra("url");
        }

        // выделяем ID компании из URL и ID вакансии
        Pattern pattern = Pattern.compile("\\d+");
        // The first run of digits is taken as the company ID and the second as the vacancy ID,
        // e.g. ".../123/vacancy/456" gives companyID "123" and vacancyID "456".
        Matcher matcher = pattern.matcher(url);
        if (matcher.find())
            companyID = matcher.group();
        if (matcher.find())
            vacancyID = matcher.group();

        // If fewer than two numbers were found, vacancyID stays null and string concatenation
        // appends the text "null".
        url = "https://jobportal.example/api.v2/vacancy/?id=" + vacancyID;

        new ParseTask(url).execute();
    }

    /**
     * Repeats the whole setup, including a new download, with the given bundle.
     */
    protected void onRestart(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    /**
     * Only the about-company and apply button IDs are handled, and any other view does nothing.
     */
    public void onButtonClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.aboutCompanyBtn:
                intent = new Intent(view.getContext(), CompanyActivity.class);
                // CompanyActivity receives the company ID parsed in onCreate under the "companyID"
                // extra key.
                intent.putExtra("companyID", companyID);
                view.getContext().startActivity(intent);
                break;
            case R.id.applybtn:
                // The vacancy ID is appended to an external apply address, and ACTION_VIEW hands
                // it to whatever app handles the link.
                String hhurl = "http://go.jobportal.example/?url=http://vladivostok.hh.ru/applicant/vacancy_response?vacancyId=" + vacancyID;
                Uri uri = Uri.parse(hhurl);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(intent);
                break;

        }
    }

    /**
     * Downloads the vacancy JSON off the UI thread, then parses it and fills the screen in
     * onPostExecute on the UI thread.
     */
    private class ParseTask extends AsyncTask<Void, Void, String> {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        /**
         * Stays "" when the request fails, so onPostExecute receives an empty string.
         */
        String resultJson = "";
        URL url;

        public ParseTask(String strURL) {
            try {
                // A malformed address leaves url null, so openConnection later throws, the generic
                // catch handles it, and the result stays "".
                this.url = new URL(strURL);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                // Lines are joined with no separator, which is harmless for JSON because newlines
                // there are only whitespace between tokens.
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                resultJson = buffer.toString();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (IOException e) {
                }
                // Runs in finally, so the connection is released on success and on failure alike.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return resultJson;
        }

        private void setGUI(JSONObject dataJsonObj) {
            // Sets the toolbar up again so that its navigation arrow calls onBackPressed and
            // closes this screen.
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VacancyActivity.this.onBackPressed();
                }

            });
            try {
                // getString throws JSONException for a missing key, which skips every later field,
                // so the remaining rows keep their layout state and the about-company button is
                // not shown.
                String vacancyName = dataJsonObj.getString("name");
                VacancyActivity.this.setTitle(vacancyName);

                TextView cT = VacancyActivity.this.findViewById(R.id.vacName);
                cT.setText(vacancyName);
                // An empty source_type removes the apply button from the card list, and any other
                // value makes it visible.
                if (dataJsonObj.getString("source_type").trim().equals(""))
                {
                    ((LinearLayout) findViewById(R.id.cardsLayout)).removeView(findViewById(R.id.applybtn));
                } else {
                    Button b = findViewById(R.id.applybtn);
                    b.setVisibility(View.VISIBLE);
                }
                if (dataJsonObj.getString("education").trim().equals(""))
                    ((TableLayout) findViewById(R.id.MainInfoTable)).removeView(findViewById(R.id.educationTableRow));
                else
                    ((TextView) (findViewById(R.id.educationVal))).setText(dataJsonObj.getString("education"));
                // Only the literal "0" hides the age row. Otherwise both bounds are joined with
                // "-", e.g. "18" and "35" show "18-35".
                if (dataJsonObj.getString("vozrast1").trim().equals("0"))
                    ((TableLayout) findViewById(R.id.MainInfoTable)).removeView(findViewById(R.id.vozrastTableRow));
                else
                    ((TextView) (findViewById(R.id.vozrastVal))).setText(dataJsonObj.getString("vozrast1") + "-" +
                            dataJsonObj.getString("vozrast2"));
                // The schedule row is removed for either an empty value or "0", while the other
                // rows check only one of the two.
                if (dataJsonObj.getString("grafic").trim().equals("") || dataJsonObj.getString("grafic").trim().equals("0"))
                    ((TableLayout) findViewById(R.id.MainInfoTable)).removeView(findViewById(R.id.graficTableRow));
                else
                    ((TextView) (findViewById(R.id.graficVal))).setText(dataJsonObj.getString("grafic"));
                if (dataJsonObj.getString("education").trim().equals(""))
                    ((TableLayout) findViewById(R.id.MainInfoTable)).removeView(findViewById(R.id.educationTableRow));
                else
                    ((TextView) (findViewById(R.id.educationVal))).setText(dataJsonObj.getString("education"));
                // Employment, experience and age rows treat "0" as "not set", while package and
                // the text cards treat blank text that way.
                if(dataJsonObj.getString("zanyatost").trim().equals("0"))
                    ((TableLayout) findViewById(R.id.MainInfoTable)).removeView(findViewById(R.id.zanyatostTableRow));
                else
                    ((TextView) VacancyActivity.this.findViewById(R.id.zanyatostVal)).setText(dataJsonObj.getString("zanyatost"));
                if(dataJsonObj.getString("paket").trim().equals(""))
                    ((TableLayout) findViewById(R.id.MainInfoTable)).removeView(findViewById(R.id.paketTableRow));
                else
                ((TextView) VacancyActivity.this.findViewById(R.id.paketVal)).setText(dataJsonObj.getString("paket"));
                if(dataJsonObj.getString("opyt").trim().equals("0"))
                    ((TableLayout) findViewById(R.id.MainInfoTable)).removeView(findViewById(R.id.opytTableRow));
                else
                    ((TextView) VacancyActivity.this.findViewById(R.id.opytVal)).setText(dataJsonObj.getString("opyt"));
                // The four text cards below share one rule: blank text removes the card from
                // cardsLayout, otherwise the card is made visible and its text set.
                LinearLayout cl = findViewById(R.id.cardsLayout);
                if (dataJsonObj.getString("obyaz").trim().equals(""))
                    cl.removeView(findViewById(R.id.obyazLayout));
                else {
                    GridLayout gl = findViewById(R.id.obyazLayout);
                    gl.setVisibility(View.VISIBLE);
                    TextView tp = VacancyActivity.this.findViewById(R.id.obyaz);
                    tp.setText(dataJsonObj.getString("obyaz"));
                }
                if (dataJsonObj.getString("uslov").trim().equals(""))
                    cl.removeView(findViewById(R.id.uslovLayout));
                else {
                    GridLayout gl = findViewById(R.id.uslovLayout);
                    gl.setVisibility(View.VISIBLE);
                    TextView tp = VacancyActivity.this.findViewById(R.id.uslov);
                    tp.setText(dataJsonObj.getString("uslov"));
                }
                if (dataJsonObj.getString("treb").trim().equals(""))
                    cl.removeView(findViewById(R.id.trebLayout));
                else {
                    GridLayout gl = findViewById(R.id.trebLayout);
                    gl.setVisibility(View.VISIBLE);
                    TextView tp = VacancyActivity.this.findViewById(R.id.treb);
                    tp.setText(dataJsonObj.getString("treb"));
                }
                if (dataJsonObj.getString("description").trim().equals(""))
                    cl.removeView(findViewById(R.id.descLayout));
                else {
                    GridLayout gl = findViewById(R.id.descLayout);
                    gl.setVisibility(View.VISIBLE);
                    TextView tp = VacancyActivity.this.findViewById(R.id.descriptionText);
                    // The description is decoded twice. The first pass turns escaped entities into
                    // markup text, and the second renders that markup, e.g. "&lt;b&gt;x&lt;/b&gt;"
                    // becomes "<b>x</b>" and then bold x.
                    tp.setText(Html.fromHtml (Html.fromHtml(dataJsonObj.getString("description")).toString()));
                }
                // Reached only when every field above was read without an exception.
                Button cB = findViewById(R.id.aboutCompanyBtn);
                cB.setVisibility(View.VISIBLE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            try {
                // разбираем data
                JSONObject dataJsonObj = new JSONObject(strJson);
                setGUI(dataJsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
