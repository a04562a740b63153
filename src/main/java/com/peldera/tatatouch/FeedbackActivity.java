/*
 * Collects six service ratings from radio groups and posts them as a form, with the country and
 * FeedbackDetails values, to the feedback endpoint. The submit button checks connectivity and that
 * every group has a choice, copies each chosen button's tag into the public rating fields, then
 * starts SendFeedbackTask. The task shows a blocking progress dialog and posts on a background
 * thread. Its client's https scheme trusts a keystore loaded from a bundled certificate file. When
 * the post ends, a toast reports the outcome and the main screen is started either way.
 */
package com.peldera.tatatouch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends Activity {

    private RadioGroup serviceBookingGroup;
    private RadioGroup attitudeGroup;
    private RadioGroup qualityGroup;
    private RadioGroup cleanlinessGroup;
    private RadioGroup timelinessGroup;
    private RadioGroup satisfactionGroup;

    /**
     * Buttons looked up at submit time. The click handler has local ints with the same names,
     * which is why it qualifies these fields with FeedbackActivity.this.
     */
    private RadioButton selectedBooking;
    private RadioButton selectedAttitude;
    private RadioButton selectedQuality;
    private RadioButton selectedCleanliness;
    private RadioButton selectedTimeliness;
    private RadioButton selectedSatisfaction;

    private Button ratingButton;
    String feedbackSummary;
    /**
     * Rating tags copied on submit. They stay "none" until a submit copies the tags, and the
     * background task sends whatever they hold when it runs.
     */
    public String bookingRating = "none", attitudeRating = "none", qualityRating = "none", cleanlinessRating = "none", timelinessRating = "none", satisfactionRating = "none";
    /**
     * Built once per instance from ApiConfig.baseUrl when the activity object is created.
     */
    public  String submitUrl = ApiConfig.baseUrl + "customerFeedback/createnew";
    /**
     * Unlike the emergency screen, a connection that is still being set up counts as offline here,
     * because isConnected is required.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        serviceBookingGroup = (RadioGroup) findViewById(R.id.radioOptions);
        attitudeGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        qualityGroup = (RadioGroup) findViewById(R.id.radioGroup2);
        cleanlinessGroup = (RadioGroup) findViewById(R.id.radiogroup4);
        timelinessGroup = (RadioGroup) findViewById(R.id.radiogroup5);
        satisfactionGroup = (RadioGroup) findViewById(R.id.radiogroup6);
        ratingButton = (Button) findViewById(R.id.button_rating);

        ImageView feedback_home = (ImageView) findViewById(R.id.imgFRHome);
        feedback_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FeedbackActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two failure cases differ: offline shows a toast, but a missing rating does
                // nothing at all.
                if (!isOnline()) {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection !", Toast.LENGTH_SHORT).show();
                } else {
                    if (allRatingsSelected()) {
                        int selectedServiceBooking = serviceBookingGroup.getCheckedRadioButtonId();
                        int selectedAttitude = attitudeGroup.getCheckedRadioButtonId();
                        int selectedQuality = qualityGroup.getCheckedRadioButtonId();
                        int selectedCleanliness = cleanlinessGroup.getCheckedRadioButtonId();
                        int selectedTimeliness = timelinessGroup.getCheckedRadioButtonId();
                        int selectedSatisfaction = satisfactionGroup.getCheckedRadioButtonId();

                        // findViewById on the activity turns each checked id back into its button.
                        // allRatingsSelected has already made sure no id is -1, so each lookup has
                        // a selection to find.
                        selectedBooking = (RadioButton) findViewById(selectedServiceBooking);
                        FeedbackActivity.this.selectedAttitude = (RadioButton) findViewById(selectedAttitude);
                        FeedbackActivity.this.selectedQuality = (RadioButton) findViewById(selectedQuality);
                        FeedbackActivity.this.selectedCleanliness = (RadioButton) findViewById(selectedCleanliness);
                        FeedbackActivity.this.selectedTimeliness = (RadioButton) findViewById(selectedTimeliness);
                        FeedbackActivity.this.selectedSatisfaction = (RadioButton) findViewById(selectedSatisfaction);

                        // The summary gathers the tags as readable lines; the request the task
                        // builds uses the separate rating fields instead.
                        feedbackSummary = " Ease of service booking :-" + selectedBooking.getTag()
                                + "\n Attitude of service staff :-" + FeedbackActivity.this.selectedAttitude.getTag()
                                + "\n Quality of work :-" + FeedbackActivity.this.selectedQuality.getTag()
                                + "\n Cleanliness of car :-" + FeedbackActivity.this.selectedCleanliness.getTag()
                                + "\n Timeliness of work :-" + FeedbackActivity.this.selectedTimeliness.getTag()
                                + "\n Overall satisfaction :-" + FeedbackActivity.this.selectedSatisfaction.getTag();

                        // Each tag is cast to String, so every radio button's tag in the layout
                        // must be a string for the cast to succeed.
                        bookingRating = (String) selectedBooking.getTag();
                        attitudeRating = (String) FeedbackActivity.this.selectedAttitude.getTag();
                        qualityRating = (String) FeedbackActivity.this.selectedQuality.getTag();
                        cleanlinessRating = (String) FeedbackActivity.this.selectedCleanliness.getTag();
                        timelinessRating = (String) FeedbackActivity.this.selectedTimeliness.getTag();
                        satisfactionRating = (String) FeedbackActivity.this.selectedSatisfaction.getTag();

                        SendFeedbackTask sendFeedbackTask = new SendFeedbackTask();
                        // Runs the POST off the UI thread. The rating fields must be set before
                        // this call because the task reads them when it runs.
                        sendFeedbackTask.execute(new Void[0]);
                    }
                }
            }
        });

    }
    /**
     * Only request code 0 with RESULT_OK starts the main screen; any other result leaves this
     * screen as it is.
     */
    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(FeedbackActivity.this, MainActivity.class));
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback, menu);
        return true;
    }

    /**
     * Returns false at the first group with no choice, checked in the order booking, attitude,
     * quality, cleanliness, timeliness, satisfaction. A group with nothing checked reports -1,
     * which fails the > 0 test. Each id is read one step before it is tested, which doesn't change
     * the result.
     */
    private Boolean allRatingsSelected() {
        Boolean selected = true;
        int selectedServiceBooking = serviceBookingGroup.getCheckedRadioButtonId();

        int selectedAttitude = attitudeGroup.getCheckedRadioButtonId();
        if (selectedServiceBooking > 0) {
            selected = true;
        } else {
            return false;
        }
        int selectedQuality = qualityGroup.getCheckedRadioButtonId();
        if (selectedAttitude > 0) {
            selected = true;
        } else {
            return false;
        }
        int selectedCleanliness = cleanlinessGroup.getCheckedRadioButtonId();
        if (selectedQuality > 0) {
            selected = true;
        } else {
            return false;
        }
        int selectedTimeliness = timelinessGroup.getCheckedRadioButtonId();
        if (selectedCleanliness > 0) {
            selected = true;
        } else {
            return false;
        }
        int selectedSatisfaction = satisfactionGroup.getCheckedRadioButtonId();
        if (selectedTimeliness > 0) {
            selected = true;
        } else {
            return false;
        }
        if (selectedSatisfaction > 0) {
            selected = true;
        } else {
            return false;
        }
        return selected;
    }
    /**
     * Default back handling; unlike the home icon, it does not start MainActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Raw AsyncTask: onPreExecute shows the dialog on the UI thread, doInBackground posts, and
     * onPostExecute passes control to showResult. The outcome reaches the UI through the result
     * field, which is written on the background thread and read after it finishes.
     */
    private class SendFeedbackTask extends AsyncTask {
        /**
         * Starts as "none", and sendFeedback replaces it with the response body or with an
         * exception's text.
         */
        String result = "none";
        ProgressDialog progressDialog;


        @Override
        protected Object doInBackground(Object[] params) {
            // params is the empty Void array passed to execute.
            return sendFeedback((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        protected String sendFeedback(Void... params) {
            DefaultHttpClient httpClient = new PinnedHttpClient(FeedbackActivity.this);
            HttpPost httpPost = new HttpPost(submitUrl);

            // Ten form fields; the country and the FeedbackDetails values are static and are read
            // when the task runs, not when submit is tapped.
            List nameValuePairs = new ArrayList(10);
            nameValuePairs.add(new BasicNameValuePair("country", MainActivity.selectedCountry));
            nameValuePairs.add(new BasicNameValuePair("service_center", FeedbackDetails.selectedDealer));
            nameValuePairs.add(new BasicNameValuePair("date_of_service", FeedbackDetails.serviceDate));
            nameValuePairs.add(new BasicNameValuePair("comments", FeedbackDetails.feedbackBody));
            nameValuePairs.add(new BasicNameValuePair("ease_of_service_booking", FeedbackActivity.this.bookingRating));
            nameValuePairs.add(new BasicNameValuePair("attitude_of_service_staff", FeedbackActivity.this.attitudeRating));
            nameValuePairs.add(new BasicNameValuePair("quality_of_work", FeedbackActivity.this.qualityRating));
            nameValuePairs.add(new BasicNameValuePair("cleanliness_of_car", FeedbackActivity.this.cleanlinessRating));
            nameValuePairs.add(new BasicNameValuePair("timeliness_of_work", FeedbackActivity.this.timelinessRating));
            nameValuePairs.add(new BasicNameValuePair("overall_satisfaction", FeedbackActivity.this.satisfactionRating));

            Log.d("SendFeedbck URL", submitUrl);
            Log.d("service_center", FeedbackDetails.selectedDealer);
            Log.d("date_of_service", FeedbackDetails.serviceDate);
            Log.d("comments", FeedbackDetails.feedbackBody);
            Log.d("ease_of_service_booking", FeedbackActivity.this.bookingRating);
            Log.d("attitude_of_service_staff", FeedbackActivity.this.attitudeRating);
            Log.d("quality_of_work", FeedbackActivity.this.qualityRating);
            Log.d("cleanliness_of_car", FeedbackActivity.this.cleanlinessRating);
            Log.d("timeliness_of_work", FeedbackActivity.this.timelinessRating);
            Log.d("overall_satisfaction", FeedbackActivity.this.satisfactionRating);

            try {
                Log.d("SendFeedbck req", "" + nameValuePairs.toString());
                // UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
                // body.
                httpPost.setEntity(new UrlEncodedFormEntity(
                        nameValuePairs));
                // make POST request to the given URL
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // The body is read in full before the connection manager shuts down. Line breaks
                // are dropped, so a reply of "Success" followed by a newline reads as "Success".
                StringBuilder stringBuilder = readStream(httpResponse.getEntity().getContent());
                httpClient.getConnectionManager().shutdown();
                result = stringBuilder.toString();
                Log.i("SendFeedbck res", "" + result);
                Log.w("doInBackground - response ", result);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = e.toString();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                result = e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                result = e.toString();
            }
            // Returns null; showResult ignores its argument and reads the result field instead.
            return null;
        }

        /**
         * If an IOException happens mid-read, the lines read so far are kept and returned.
         */
        private StringBuilder readStream(InputStream inputStream) {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return builder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can't be cancelled, so the user waits until showResult dismisses it.
            progressDialog = new ProgressDialog(FeedbackActivity.this);
            progressDialog.setMessage("Sending Feedback ...");
            progressDialog.setTitle("Vehicle Connect");
            progressDialog.setIcon(getApplicationContext().getResources().getDrawable(R.drawable.info32));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Success means the whole body equals "Success", ignoring case. Either way the main screen
         * is started and this activity finishes; only the toast differs.
         */
        protected void showResult(String s) {
            progressDialog.dismiss();
            if (result.equalsIgnoreCase("Success")) {
                Toast.makeText(getApplicationContext(), "Feedback Submitted Successfully...", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(getApplicationContext(),
                        MainActivity.class);
                startActivity(i);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong ! ", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(getApplicationContext(),
                        MainActivity.class);
                startActivity(i);
                finish();
            }
        }

    }

    /**
     * Replaces how connections are made: http goes through plain sockets on port 80 and https
     * through the keystore-backed factory on port 443.
     */
    public class PinnedHttpClient extends DefaultHttpClient {
        private Context context;

        public PinnedHttpClient(Context context) {
            this.context = context;
        }

        @Override
        protected ClientConnectionManager createClientConnectionManager() {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(
                    new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", buildSslSocketFactory(), 443));
            // SingleClientConnManager holds one connection, which matches the single request each
            // task sends.
            return new SingleClientConnManager(getParams(), registry);
        }

        /**
         * The factory trusts the keystore built from the bundled certificate file.
         * STRICT_HOSTNAME_VERIFIER also checks the server's host name against that certificate.
         */
        private SSLSocketFactory buildSslSocketFactory() {
            try {
                KeyStore trusted = CertificateLoader.loadCertificate(FeedbackActivity.this, "cvcare_api_peldera.cer");
                SSLSocketFactory sf = new SSLSocketFactory(trusted);
                sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                return sf;
            } catch (Exception e) {
                // Any failure while loading or building the factory becomes an AssertionError, an
                // Error that the task's IOException handlers don't catch.
                throw new AssertionError(e);
            }
        }
    }
}
