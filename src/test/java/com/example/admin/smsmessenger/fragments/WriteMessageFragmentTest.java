/*
 * Robolectric tests of the write-message screen, driven through its public static views and the
 * shared Constants fields. Each test starts from a freshly launched app with three contacts and
 * drives the fragment by clicks, typed queries, result intents, pending-intent results and
 * speech-recognizer events. The static state outlives each test, so setUp must reset it before
 * launch. The helpers settle the main looper after every action so that assertions see posted
 * work. The tests cover sending, its toasts, dictation, the ad schedule, what resume restores and
 * the manifest's SMS receiver and service.
 */
package com.example.admin.smsmessenger.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.admin.smsmessenger.AppHost;
import com.example.admin.smsmessenger.R;
import com.example.admin.smsmessenger.activities.IndexActivity;
import com.example.admin.smsmessenger.constants.Constants;
import com.example.admin.smsmessenger.receivers.MmsReceiver;
import com.example.admin.smsmessenger.services.HeadlessSmsSendService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WriteMessageFragmentTest {
    /**
     * Both Alice numbers normalise to "+15550100", so only one row is kept for them; the first
     * inserted survives, as the picked number "+1 555 0100" shows. Provider ids follow this order,
     * so bob is id 1.
     */
    private static final String[] CONTACTS = {"bob=555 0199", "Alice=+1 555 0100", "Alice Work=+15550100"};

    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private WriteMessageFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Dexter keeps a static instance across tests; nulling its private field lets this launch
        // start with none.
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        // Every static field the fragment reads is reset, since a value left from an earlier test
        // in the same JVM would change what launch shows; adCount starts at -1, the start the
        // interstitial schedule below assumes.
        Constants.mContactList.clear();
        Constants.isforwardmessage = Constants.isreplyMessage = Constants.isContactSelected = false;
        Constants.FORWARD_CONTACT_NAME = Constants.FORWARD_CONTACT_NUMBER = Constants.FORWARD_CONTACT_MESSAGE = null;
        Constants.SELECTED_CONTACT_NUMBER = null;
        Constants.adCount = -1;
        controller = AppHost.launch(CONTACTS);
        activity = controller.get();
        // The launcher added the fragment to android.R.id.content, so that container id finds it.
        fragment = (WriteMessageFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    private void type(String query) {
        // Sets the query without submitting it, as typing does.
        WriteMessageFragment.sv_contact.setQuery(query, false);
        AppHost.settle();
    }

    private String rowName(int row) {
        // The row is a child index of the laid-out list, so settle must already have run.
        return ((TextView) WriteMessageFragment.lv_contacts.getChildAt(row).findViewById(R.id.smsSender)).getText().toString();
    }

    private void tapRow(String query) {
        type(query);
        // Taps the first row the filter leaves, so the query must put the intended contact first.
        WriteMessageFragment.lv_contacts.getChildAt(0).performClick();
        AppHost.settle();
    }

    @Test
    public void startShowsTheContactsOncePerNumberSortedByName() {
        assertTrue(activity instanceof IndexActivity);
        assertNotNull(fragment);
        // Three inserted contacts give two rows, one per distinct normalised number.
        assertEquals(2, WriteMessageFragment.lv_contacts.getAdapter().getItemCount());
        assertEquals("Alice", Constants.mContactList.get(0).getName());
        assertEquals("bob", Constants.mContactList.get(1).getName());
    }

    @Test
    public void typingFiltersByNameOrNumberAndTappingARowPicksIt() throws Exception {
        // Capitals still match "Alice", so the query is lower-cased before filtering.
        type("ALI");
        assertEquals(View.VISIBLE, WriteMessageFragment.lv_contacts.getVisibility());
        assertEquals(1, WriteMessageFragment.lv_contacts.getAdapter().getItemCount());
        assertEquals("Alice", rowName(0));
        // The avatar is a circle drawable whose fill paint carries the row's colour.
        ImageView avatar = WriteMessageFragment.lv_contacts.getChildAt(0).findViewById(R.id.smsImage);
        assertEquals(0xFF3F51B5, ((ShapeDrawable) avatar.getDrawable()).getPaint().getColor());

        // A number fragment finds bob through "555 0199", not his name.
        type("0199");
        assertEquals("bob", rowName(0));

        type("");
        // An empty query hides the list rather than showing every contact.
        assertEquals(View.GONE, WriteMessageFragment.lv_contacts.getVisibility());

        tapRow("al");
        // A picked row fills the box as name, two spaces, then the number in angle brackets.
        assertEquals("Alice  <+1 555 0100>", WriteMessageFragment.sv_contact.getQuery().toString());
        assertEquals(View.GONE, WriteMessageFragment.lv_contacts.getVisibility());
    }

    @Test
    public void aPickedContactBecomesTheRecipientAndACancelledPickChangesNothing() throws Exception {
        click(R.id.contact);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancelled pick with no data leaves the box empty and no contact selected.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("", WriteMessageFragment.sv_contact.getQuery().toString());
        assertFalse(Constants.isContactSelected);

        click(R.id.contact);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Id 1 is bob, the first contact inserted, and ContactsStandIn answers this Data Uri with
        // his row.
        Uri bob = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(bob));
        assertEquals("bob  <555 0199>", WriteMessageFragment.sv_contact.getQuery().toString());
        assertEquals("555 0199", Constants.FORWARD_CONTACT_NUMBER);
    }

    @Test
    public void theCounterCountsDownTheFirstPartThenTheSecond() {
        TextView counter = activity.findViewById(R.id.tv_sms_counter);
        WriteMessageFragment.txtMessage.setText("0123456789");
        assertEquals("151/1", counter.getText().toString());
        // Past 160 characters the text is multipart: 161 + 9 = 170 characters in 153-character
        // parts leave 2 × 153 − 170 = 136.
        WriteMessageFragment.txtMessage.setText(new String(new char[161]).replace('\0', 'a'));
        WriteMessageFragment.txtMessage.append("bbbbbbbbb");
        assertEquals("136/2", counter.getText().toString());
    }

    @Test
    public void sendNeedsARecipientAndTextThenGoesToTheTypedNumberOrTheTappedContactInParts() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        WriteMessageFragment.txtMessage.setText("Hi");
        click(R.id.iv_send);
        // Text without a recipient is refused with a toast.
        assertEquals("Select contact number", ShadowToast.getTextOfLatestToast());

        // A typed number, with no contact picked, is used as the recipient as is.
        type("5550123");
        WriteMessageFragment.txtMessage.setText("");
        click(R.id.iv_send);
        assertEquals("Write your message", ShadowToast.getTextOfLatestToast());
        // Nothing is sent while either field is empty.
        assertEquals(null, sms.getLastSentMultipartTextMessageParams());

        WriteMessageFragment.txtMessage.setText("Hi");
        click(R.id.iv_send);
        // Even a short text goes out as a one-part multipart send.
        assertEquals("5550123", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(Arrays.asList("Hi"), sms.getLastSentMultipartTextMessageParams().getParts());
        // After sending, the box is cleared and a copy is written to the sent folder with address
        // and body.
        assertEquals("", WriteMessageFragment.txtMessage.getText().toString());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement copy = inserts.get(inserts.size() - 1);
        assertEquals("content://sms/sent", copy.getUri().toString());
        assertEquals("5550123", copy.getContentValues().getAsString("address"));
        assertEquals("Hi", copy.getContentValues().getAsString("body"));

        // 200 characters exceed one part, so they go as two, which join back to the text.
        tapRow("ali");
        String longText = new String(new char[200]).replace('\0', 'a');
        WriteMessageFragment.txtMessage.setText(longText);
        click(R.id.iv_send);
        assertEquals("+1 555 0100", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(2, sms.getLastSentMultipartTextMessageParams().getParts().size());
        assertEquals(longText, String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));

        // Typing a number after tapping a contact makes the typed number the recipient.
        tapRow("ali");
        type("5550111");
        WriteMessageFragment.txtMessage.setText("Hello");
        click(R.id.iv_send);
        assertEquals("5550111", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void theRadioReportsToastUntilThePause() throws Exception {
        type("5550123");
        WriteMessageFragment.txtMessage.setText("Hi");
        click(R.id.iv_send);
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();

        // Each fire delivers a result code as the radio would, and the screen turns it into a
        // toast.
        fire(sent.getSentIntents().get(0), Activity.RESULT_OK);
        assertEquals("SMS Sent", ShadowToast.getTextOfLatestToast());
        // A failure code on the sent intent toasts failure, and RESULT_CANCELED on the delivery
        // intent toasts not delivered.
        fire(sent.getSentIntents().get(0), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("message sending failed", ShadowToast.getTextOfLatestToast());
        fire(sent.getDeliveryIntents().get(0), Activity.RESULT_OK);
        assertEquals("SMS delivered", ShadowToast.getTextOfLatestToast());
        fire(sent.getDeliveryIntents().get(0), Activity.RESULT_CANCELED);
        assertEquals("SMS not delivered", ShadowToast.getTextOfLatestToast());

        // After pause the same intents toast nothing; the reset clears earlier toasts, so null
        // shows that.
        controller.pause();
        ShadowToast.reset();
        fire(sent.getSentIntents().get(0), Activity.RESULT_OK);
        fire(sent.getDeliveryIntents().get(0), Activity.RESULT_OK);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    private void fire(PendingIntent intent, int resultCode) throws Exception {
        // The code given to send becomes the result code that the receiving broadcast reads.
        intent.send(activity, resultCode, null);
        AppHost.settle();
    }

    @Test
    public void clearEmptiesTextRecipientAndStoredMessageAndUndoDropsTheLastCharacter() throws Exception {
        WriteMessageFragment.txtMessage.setText("Hi!");
        // Undo drops exactly the last character.
        click(R.id.btn_undo);
        assertEquals("Hi", WriteMessageFragment.txtMessage.getText().toString());

        tapRow("bob");
        Constants.FORWARD_CONTACT_MESSAGE = "Hi";
        // Clear empties the text, the recipient and the stored forward message.
        click(R.id.btn_del_sms_text);
        assertEquals("", WriteMessageFragment.txtMessage.getText().toString());
        assertEquals("", WriteMessageFragment.sv_contact.getQuery().toString());
        assertEquals("", Constants.FORWARD_CONTACT_MESSAGE);
    }

    @Test
    public void dictationListensInTheDeviceLanguageAndWritesIntoTheFocusedBox() throws Exception {
        click(R.id.btn_mic_on);
        assertEquals("mic on", ShadowToast.getTextOfLatestToast());
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertNotNull(IndexActivity.LangCode);
        // The recognizer is asked for IndexActivity.LangCode, set at launch.
        assertEquals(IndexActivity.LangCode, recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        shadowOf(activity).setCurrentFocus(WriteMessageFragment.txtMessage);
        // Recognised words are appended after one space to the focused box, keeping line breaks
        // and brackets.
        WriteMessageFragment.txtMessage.setText("Hi,\n<Bob>");
        recognizer.triggerOnResults(results("hello there"));
        AppHost.settle();
        assertEquals("Hi,\n<Bob> hello there", WriteMessageFragment.txtMessage.getText().toString());

        shadowOf(activity).setCurrentFocus(WriteMessageFragment.sv_contact);
        // In the recipient box the spaces are dropped, so "bo b" becomes "bob" and filters the
        // list like typing.
        recognizer.triggerOnResults(results("bo b"));
        AppHost.settle();
        assertEquals("bob", WriteMessageFragment.sv_contact.getQuery().toString());
        assertEquals("bob", rowName(0));

        // End of speech puts the buttons back to mic on.
        recognizer.triggerOnEndOfSpeech();
        AppHost.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_mic_on).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_mic_off).getVisibility());
    }

    private static Bundle results(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    @Test
    public void micOffOrLeavingStopsTheRestartLoopAnErrorResetsTheMicAndMicOnNeedsANetwork() throws Exception {
        click(R.id.btn_mic_on);
        // Mic on leaves a delayed task on the main looper; 0 afterwards means none is queued, so
        // mic off removed it.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        click(R.id.btn_mic_off);
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        assertEquals("mic off", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_mic_on).getVisibility());

        click(R.id.btn_mic_on);
        // A recognition error also resets the buttons.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        AppHost.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_mic_on).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_mic_off).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        click(R.id.btn_mic_on);
        // Losing the network while listening: mic off still stops the loop, but mic on is then
        // refused with a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.btn_mic_off);
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        click(R.id.btn_mic_on);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(R.id.btn_mic_on);
        // Destroying the screen while listening leaves no queued restart.
        controller.pause().stop().destroy();
        AppHost.settle();
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void theInterstitialShowsOnTheSecondMicPressAndEveryFifthAfter() throws Exception {
        final InterstitialAd ad = fragment.mInterstialClass.getAd();
        final int[] shown = {0};
        // InterstitialAd.show does nothing unless an ad is loaded, and each show unloads it, so
        // the listener counts each show and loads again at once.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                shown[0]++;
                ad.loadAd(null);
            }
        });
        // Cumulative shows after each press: the first on press 2, the next five presses later on
        // press 7.
        int[] expected = {0, 1, 1, 1, 1, 1, 2, 2};
        for (int press = 0; press < expected.length; press++) {
            click(R.id.btn_mic_on);
            assertEquals("after press " + (press + 1), expected[press], shown[0]);
        }
    }

    @Test
    public void resumeRestoresAForwardedMessageOrTheReplyRecipient() {
        // A forwarded message refills the text and leaves the recipient empty.
        Constants.isforwardmessage = true;
        Constants.FORWARD_CONTACT_MESSAGE = "See you at 8";
        controller.pause().resume();
        assertEquals("See you at 8", WriteMessageFragment.txtMessage.getText().toString());
        assertEquals("", WriteMessageFragment.sv_contact.getQuery().toString());

        Constants.isforwardmessage = false;
        // A reply fills the recipient as name and bracketed number and leaves the text empty.
        Constants.isreplyMessage = true;
        Constants.FORWARD_CONTACT_NAME = "bob";
        Constants.FORWARD_CONTACT_NUMBER = "555 0199";
        controller.pause().resume();
        assertEquals("bob  <555 0199>", WriteMessageFragment.sv_contact.getQuery().toString());
        assertEquals("", WriteMessageFragment.txtMessage.getText().toString());

        // Without a name only the number is shown.
        Constants.FORWARD_CONTACT_NAME = null;
        controller.pause().resume();
        assertEquals("555 0199", WriteMessageFragment.sv_contact.getQuery().toString());
    }

    @Test
    public void contactExistsLooksTheNumberUp() {
        // Spacing does not matter: "5550199" is found though stored as "555 0199"; an unknown
        // number gives false.
        assertTrue(fragment.contactExists(activity, "5550199"));
        assertFalse(fragment.contactExists(activity, "555 0000"));
    }

    @Test
    public void theDefaultSmsAppPartsAnswerThePlatform() {
        // Android lets an app be the default SMS app only if its manifest declares a WAP-push MMS
        // receiver and a respond-via-message service.
        Intent wapPush = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setType("application/vnd.wap.mms-message");
        assertEquals(MmsReceiver.class.getName(), activity.getPackageManager()
                .queryBroadcastReceivers(wapPush, 0).get(0).activityInfo.name);
        Intent respond = new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, Uri.parse("smsto:5550123"));
        assertEquals(HeadlessSmsSendService.class.getName(), activity.getPackageManager()
                .queryIntentServices(respond, 0).get(0).serviceInfo.name);
    }
}
