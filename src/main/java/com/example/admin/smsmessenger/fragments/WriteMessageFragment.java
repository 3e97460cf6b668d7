/*
 * Composes and sends an SMS: the user names a recipient in a search box that filters the device
 * contacts (or through a contact picker), types or dictates the body, and taps send. Once
 * permissions are checked, contacts are loaded into the shared Constants.mContactList,
 * deduplicated by normalized number and sorted by name; the adapter shows that list. Selection,
 * forward and reply state live in static Constants fields, which checkOnclick, onClick and
 * onResume read and write to fill the recipient query and the message box. Dictation uses a
 * SpeechRecognizer whose listener sets IsSttActive, while a handler loop restarts listening until
 * something removes it. Sending splits the text into parts, registers sent and delivered receivers
 * that onPause unregisters, and stores a copy in the sent-message provider.
 */
package com.example.admin.smsmessenger.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.admin.smsmessenger.R;
import com.example.admin.smsmessenger.activities.IndexActivity;
import com.example.admin.smsmessenger.adapter.ContactAdapter;
import com.example.admin.smsmessenger.ads.InterstialClass;
import com.example.admin.smsmessenger.constants.Constants;
import com.example.admin.smsmessenger.constants.Holder;
import com.example.admin.smsmessenger.constants.SmsContract;
import com.example.admin.smsmessenger.receivers.DeliverReceiver;
import com.example.admin.smsmessenger.receivers.SentReceiver;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the click listener for send, undo, clear and both mic buttons; onClick tells them apart
 * by comparing the view against each field.
 */
public class WriteMessageFragment extends Fragment implements View.OnClickListener {
    /**
     * True between onReadyForSpeech and onEndOfSpeech or onError. While it is true, the restart
     * loop skips startListening, so a session already in progress is not restarted.
     */
    private boolean IsSttActive;

    private Handler handler = new Handler();
    // Restarts speech recognition every 5 seconds while it is not active
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            try {
                if(!IsSttActive) {
                    try {
                        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);

                    }catch (Exception e)
                    {e.printStackTrace();
                        }
                }
            }catch (Exception e)
            {e.printStackTrace();
            }
           // Reschedules itself every time, whatever happened above. Only removeCallbacks stops
           // the loop: the mic-off button, onEndOfSpeech, onResults and onDestroy all call it.
           handler.postDelayed(runnable , 5000);
        }
    };
    /**
     * Static, so it is shared by every instance. Only the mic-on branch of onClick sets it, always
     * to true; nothing in this class resets it.
     */
    public static boolean isSpeakbutton=false;

    /**
     * Hides the soft keyboard using the window token of the activity's decor view, so it works
     * whichever view has focus. Needs the fragment to be attached, because getActivity() must not
     * be null.
     */
    public void hideKeyboard(){
        InputMethodManager im = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    private String phoneNo;
    private String message;
    private Button sendBtn;
    /**
     * These three views are static, so they refer to whichever instance ran onCreateView most
     * recently; each creation overwrites them.
     */
    public static SearchView sv_contact;
    public static EditText txtMessage;
    public static RecyclerView lv_contacts;
    ImageView btn_mic_on;
    ImageView btn_mic_off;
    ImageView btn_del_sms_text;
    ImageView btn_undo;
    InterstialClass mInterstialClass;
    private TextView tv_sms_counter;
    BroadcastReceiver sendBroadcastReceiver = new SentReceiver();
    BroadcastReceiver deliveryBroadcastReciever = new DeliverReceiver();
    /**
     * Parallel lists rebuilt in onCreateView: index i of each comes from the same Holder in
     * Constants.mContactList.
     */
    ArrayList mContactsNameList = new ArrayList();
    ArrayList mContactsNumber = new ArrayList();
    ImageView iv_send;
    LinearLayoutManager linearLayoutManager;
    ContactAdapter itemsAdapter;
    Button btnSendSMS;
    private ImageButton contact;
    /**
     * firstSMSLength holds the body length while it still fits one SMS; secondSMSLength holds the
     * count left in the second part. Both are written only by the text watcher.
     */
    int firstSMSLength = 0;
    int secondSMSLength = 0;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    private String LangName;

    /**
     * Inflates the screen, starts the permission check and contact load, shows an interstitial,
     * wires every listener, and fills the fields when a forward is pending.
     * Constants.isContactSelected is reset on each creation, so a pick from an earlier screen does
     * not carry over.
     */
    @TargetApi(8)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_writemessage, container,
                false);


        // The permission callback fills Constants.mContactList. If READ_CONTACTS is refused, the
        // query inside getContactNumbers throws a SecurityException, which is caught, and the list
        // stays empty.
        checkPermissions();

        hideKeyboard();


        Constants.isWriteMessageEnable=true;

        mInterstialClass=new InterstialClass();
        mInterstialClass.showAdd(getActivity());

        Constants.isContactSelected=false;
        btn_mic_on=  v.findViewById(R.id.btn_mic_on);
        btn_mic_off=  v.findViewById(R.id.btn_mic_off);
        btn_undo=  v.findViewById(R.id.btn_undo);
        btn_del_sms_text=  v.findViewById(R.id.btn_del_sms_text);
        tv_sms_counter=  v.findViewById(R.id.tv_sms_counter);
        lv_contacts = v.findViewById(R.id.lv_contacts);
        lv_contacts.setVisibility(View.INVISIBLE);
        sendBtn =  v.findViewById(R.id.btnSendSMS);
        sv_contact=  v.findViewById(R.id.sv_contact);
        txtMessage =  v.findViewById(R.id.edit_message_body);
        contact =  v.findViewById(R.id.contact);
        iv_send=  v.findViewById(R.id.iv_send);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        lv_contacts.setLayoutManager(linearLayoutManager);


        iv_send.setOnClickListener(this);
        btn_undo.setOnClickListener(this);
        btn_mic_on.setOnClickListener(this);
        btn_mic_off.setOnClickListener(this);
        btn_del_sms_text.setOnClickListener(this);
        contact.setOnClickListener(new View.OnClickListener() {
            @TargetApi(5)
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // The request code must match the case in onActivityResult.
                startActivityForResult(intent, Constants.RESULT_PICK_CONTACT);
                }
        });

        if(sv_contact.getQuery().length()==0)
        lv_contacts.setVisibility(View.GONE);

        // A tap on the message box closes the suggestion list and empties the recipient query.
        // That empty query passes through onQueryTextChange, which refilters the adapter.
        txtMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lv_contacts.setVisibility(View.GONE);
                sv_contact.setQuery("",false);
            }
        });

        final TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) { }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Shows the characters left, with /1 while the body fits one SMS and /2 after
                // that. Typing one character at a time leaves firstSMSLength at FIRST_SMS_LENGTH,
                // so FIRST_SMS_LENGTH+5 characters show SECOND_SMS_LENGTH-5 with /2. If a single
                // change jumps past the first limit (a paste or setText), firstSMSLength keeps its
                // earlier value, which starts at 0, and the whole length is subtracted.
                if (s.length() <= Constants.FIRST_SMS_LENGTH) {
                    int remainingAlphabets = Constants.FIRST_SMS_LENGTH - s.length();
                    firstSMSLength = s.length();
                    tv_sms_counter.setText(String.valueOf(remainingAlphabets) + "/1");
                } else {
                    int remainingAlphabets = Constants.SECOND_SMS_LENGTH - (s.length() - firstSMSLength);
                    secondSMSLength = remainingAlphabets;
                    tv_sms_counter.setText(String.valueOf(secondSMSLength) + "/2");
                }

            }

            public void afterTextChanged(Editable s) {
            }
        };

        txtMessage.addTextChangedListener(mTextEditorWatcher);

        // For a pending forward, FORWARD_CONTACT_NAME goes into the message box and
        // FORWARD_CONTACT_NUMBER into the recipient query; setForwardMessage applies the same
        // pair.
        if(Constants.isforwardmessage) {
            txtMessage.setText( Constants.FORWARD_CONTACT_NAME);
            txtMessage.invalidate();
            sv_contact.setQuery( Constants.FORWARD_CONTACT_NUMBER,false);
        }
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        sv_contact.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        sv_contact.setIconifiedByDefault(false);
        // The search view is not focusable, so it does not take focus when the screen opens.
        // onResults relies on focus to choose between the body and the query.
        sv_contact.setFocusable(false);

        initSearch(sv_contact);

        sendBtn.setOnClickListener(this);

        mContactsNameList.clear();
        mContactsNumber.clear();

        for (int index = 0; index < Constants.mContactList.size(); index++) {
            mContactsNameList.add(Constants.mContactList.get(index).getName());
            mContactsNumber.add(Constants.mContactList.get(index).getContact());
        }
        // The adapter receives the shared Constants.mContactList. It calls back into this
        // fragment, and checkOnclick takes a row tap.
        itemsAdapter = new ContactAdapter(getActivity(), Constants.mContactList, this);
        lv_contacts.setAdapter(itemsAdapter);

        lv_contacts.setVisibility(View.GONE);

        return v;
    }


    /**
     * Counts mic-on presses in the shared Constants.adCount and tries to show the interstitial
     * when the count is 0 or 5. A shown ad resets the count to 0, and the increment then makes it
     * 1. For example, starting at 0 with an ad loaded, press 1 shows it (count 1), presses 2 to 5
     * raise the count to 5, and press 6 shows again. If no ad is loaded at count 5, the count
     * moves on to 6 and these checks no longer match.
     */
    public void showInterstialAd()
    {
        if(Constants.adCount==0 || Constants.adCount==5)
        {
            if(mInterstialClass.getAd().isLoaded()) {
                mInterstialClass.getAd().show();
                Constants.adCount=0;
            }
        }
        Constants.adCount++;
    }



    /**
     * Records a picked contact (from the adapter or the contact picker) in the Constants fields
     * and puts it in the recipient query. If the name equals the number, only the number is shown;
     * otherwise the query reads as the name followed by the number in angle brackets. onClick then
     * sends to FORWARD_CONTACT_NUMBER rather than parsing that text.
     */
    public void checkOnclick(String name, String number) {
        Constants.SELECTED_CONTACT_NUMBER= Constants.FORWARD_CONTACT_NUMBER;
        lv_contacts.setVisibility(View.GONE);
        Constants.FORWARD_CONTACT_NUMBER =number;
        Constants.FORWARD_CONTACT_NAME =name;

        Constants.isContactSelected=true;
        if (Constants.isContactSelected) {
            // A non-null FORWARD_CONTACT_MESSAGE, including the empty string the clear button
            // sets, is replaced by the current body once the counter has any text. The counter has
            // text after any edit of the body, so what was typed survives the setQuery below.
            if (Constants.FORWARD_CONTACT_MESSAGE != null) {
                if (tv_sms_counter.getText().length() > 0) {
                    Constants.FORWARD_CONTACT_MESSAGE = txtMessage.getText().toString();
                }
                txtMessage.setText( Constants.FORWARD_CONTACT_MESSAGE);
            }
            if ( Constants.FORWARD_CONTACT_NAME.equals( Constants.FORWARD_CONTACT_NUMBER))
                sv_contact.setQuery( Constants.FORWARD_CONTACT_NUMBER,false);
            else
                sv_contact.setQuery( Constants.FORWARD_CONTACT_NAME + "  <" + Constants.FORWARD_CONTACT_NUMBER + ">",false);
        }
        lv_contacts.setVisibility(View.GONE);

    }

    /**
     * Wires the recipient search: submit only hides the list, while each change filters and shows
     * it.
     */
    private void initSearch( SearchView searchView ) {
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit( String query ) {
                lv_contacts.setVisibility(View.GONE);
                return false;
            }

            // Every text change, including an empty one, filters the adapter and shows the list;
            // the filter hides it again for an empty one. Typing a recipient that no longer holds
            // the picked number drops the pick, so the typed text is sent to.
            public boolean onQueryTextChange( String newText ) {
                if (Constants.isContactSelected && !newText.isEmpty() && !newText.contains(Constants.FORWARD_CONTACT_NUMBER))
                    Constants.isContactSelected = false;
                itemsAdapter.getFilter().filter(newText);
                lv_contacts.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    /**
     * Puts FORWARD_CONTACT_NUMBER in the recipient query and FORWARD_CONTACT_NAME in the message
     * box. Each of these setters fires its listener: the query filter and the counter.
     */
    public void setForwardMessage() {
        sv_contact.setQuery(Constants.FORWARD_CONTACT_NUMBER, false);
        txtMessage.setText(Constants.FORWARD_CONTACT_NAME);
    }

    /**
     * Requests the contacts and SMS permissions through Dexter. onPermissionsChecked runs whatever
     * the user granted, so getContactNumbers must cope with a refused permission. A rationale
     * prompt simply continues the request, with no explanation shown.
     */
    private void checkPermissions() {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.READ_SMS).withListener(new MultiplePermissionsListener() {

             @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                getContactNumbers(getActivity().getContentResolver());
            }
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                           PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }


    /**
     * Clears Constants.mContactList and refills it with one Holder per distinct normalized number,
     * sorted by display name. A SecurityException leaves the cursor null, and the list stays
     * empty.
     */
    public void getContactNumbers(ContentResolver cr) {
        Constants.mContactList.clear();
        ContentResolver resolver = null;
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER};

        Cursor c = null;
        try {
            resolver =getActivity().getContentResolver();
            c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null,
                    null, null);
        } catch (SecurityException se) {
        }

        if (c != null) {
            try {
                // HashSet.add returns false for a number already seen, so later rows for the same
                // number are skipped. Rows with no normalized number all share one null entry, so
                // only the first such row is kept.
                final HashSet<String> normalizedNumbersAlreadyFound = new HashSet<String>();
                final int indexOfNormalizedNumber = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);
                final int indexOfDisplayName = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int indexOfDisplayNumber = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                while (c.moveToNext()) {
                    final String normalizedNumber = c.getString(indexOfNormalizedNumber);
                    if (normalizedNumbersAlreadyFound.add(normalizedNumber)) {
                        final String displayName = c.getString(indexOfDisplayName);
                        final String displayNumber = c.getString(indexOfDisplayNumber);
                        final Holder holder=new Holder();
                        holder.setName(displayName);
                        holder.setContact(displayNumber);
                        Constants.mContactList.add(holder);
                    }
                    // The sort runs after every row, not once after the loop. The resulting order
                    // is the same: ascending String.compareTo order of names, so uppercase letters
                    // come before lowercase.
                    Collections.sort(Constants.mContactList, new Comparator<Holder>() {
                        @Override
                        public int compare(Holder lhs, Holder rhs) {
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    });
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                c.close();
            }
        }
    }

    /**
     * Looks the number up through PhoneLookup's filter URI and returns true if at least one row
     * matches.
     */
    public boolean contactExists(Context context, String number) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] mPhoneNumberProjection = new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Send button. A contact pick or a reply takes its number from FORWARD_CONTACT_NUMBER,
        // because the query may then hold the name-and-number display text. Otherwise whatever was
        // typed in the query is used as the address.
        if (v == iv_send) {

            if (Constants.isContactSelected || Constants.isreplyMessage) {
                Constants.SELECTED_CONTACT_NUMBER= Constants.FORWARD_CONTACT_NUMBER;
            } else {
                if (sv_contact.getQuery().length()>0) {
                    Constants.SELECTED_CONTACT_NUMBER= sv_contact.getQuery().toString();
                } else {
                    Constants.SELECTED_CONTACT_NUMBER= "";

                }
            }
            // Both a destination and a message body are needed, and the message box is cleared
            // only when sendSMS succeeded; a failed send keeps the text.
            if(Constants.SELECTED_CONTACT_NUMBER!=null && Constants.SELECTED_CONTACT_NUMBER.length()>0) {
                if (txtMessage.getText().toString().length() > 0) {
                    if (sendSMS(Constants.SELECTED_CONTACT_NUMBER, txtMessage.getText().toString()))
                        txtMessage.setText("");
                } else {
                    Toast toast=Toast.makeText(getActivity(),"Write your message", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }

            }else{
                Toast toast=Toast.makeText(getActivity(),"Select contact number", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        }else if(v== btn_del_sms_text)
        {
            // Clears the body and the recipient, and empties FORWARD_CONTACT_MESSAGE. checkOnclick
            // and onResume then restore no earlier text.
            txtMessage.setText("");
            sv_contact.setQuery("", false);
            Constants.FORWARD_CONTACT_MESSAGE="";
            sv_contact.setQuery("",true);
            if(sv_contact.getQuery().length()==0)
                lv_contacts.setVisibility(View.GONE);
        }
        else if(v== btn_undo)
        {
            // Removes only the last character. The cursor is moved back to the end, because
            // setText replaces the text and typing would otherwise resume elsewhere.
            if (txtMessage.getText().length()>0) {
                StringBuilder Strb = new StringBuilder(txtMessage.getText());
                Strb.deleteCharAt(txtMessage.getText().length()-1);
                txtMessage.setText(Strb.toString());
                txtMessage.setSelection(txtMessage.getText().length());
            }
        }
        else if(v== btn_mic_on)
        {

            // Both mic buttons need an active network and only show a toast without one; mic-off
            // still stops the restart loop while offline.
            if(isInternetOn()) {

                isSpeakbutton=true;

                showInterstialAd();

                btn_mic_on.setVisibility(View.GONE);
                btn_mic_off.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "mic on", Toast.LENGTH_SHORT).show();

                // callSpeechRecognizer only builds the recognizer. Listening actually starts when
                // the posted runnable runs and finds IsSttActive false.
                callSpeechRecognizer();

                handler.post(runnable);

            }else
            {
                Toast toast=Toast.makeText(getActivity(),"No internet connection", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }

        }
        else if(v== btn_mic_off)
        {
            // The loop is removed before the network check, so mic-off stops the restarts even
            // when offline.
            handler.removeCallbacks(runnable);
            if(isInternetOn()) {

                btn_mic_on.setVisibility(View.VISIBLE);
                btn_mic_off.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "mic off", Toast.LENGTH_SHORT).show();

            }
            else{

                Toast toast=Toast.makeText(getActivity(),"No internet connection", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available. A null active network (no connection) gives false.
     */
    public boolean isInternetOn()
    {
        ConnectivityManager mgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mgr.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();

    }

    /**
     * Returns true once sendMultipartTextMessage and the provider insert have not thrown. Actual
     * sent and delivered results arrive later through SentReceiver and DeliverReceiver. Any
     * exception shows a toast and returns false, so onClick keeps the typed text.
     */
    public boolean sendSMS(String phoneNo, String msg) {
        try {
            String SENT = "SMS_SENT";
            String DELIVERED = "SMS_DELIVERED";
            // Each action has a single PendingIntent with request code 0. Every part and every
            // send reuses it.
            PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0,
                    new Intent(SENT), 0);

            PendingIntent deliveredPI = PendingIntent.getBroadcast(getActivity(), 0,
                    new Intent(DELIVERED), 0);
            // Receivers are registered on every send but unregistered only in onPause, so they
            // stay registered while the screen is in front.
            getActivity().registerReceiver(sendBroadcastReceiver, new IntentFilter(SENT));

            getActivity().registerReceiver(deliveryBroadcastReciever, new IntentFilter(DELIVERED));
            SmsManager sms = SmsManager.getDefault();
            // A text longer than one SMS goes out in parts, each reporting to the same receivers.
            ArrayList<String> parts = sms.divideMessage(msg);
            // nCopies repeats the same PendingIntent once per part. A body split into 3 parts gets
            // 3-element sent and delivered lists.
            sms.sendMultipartTextMessage(phoneNo, null, parts, new ArrayList<>(Collections.nCopies(parts.size(), sentPI)),
                    new ArrayList<>(Collections.nCopies(parts.size(), deliveredPI)));
            ContentValues values = new ContentValues();
            values.put("address", phoneNo);
            values.put("body", msg);
            // A copy goes into the sent-message provider with only address and body, right after
            // sendMultipartTextMessage returns.
            getActivity().getContentResolver().insert(SmsContract.ALL_SENT_SMS_URI, values);
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "message sending failed", Toast.LENGTH_LONG).show();
        }
        return false;

    }

    /**
     * When no send happened since the last pause, the receivers are not registered and
     * unregisterReceiver throws IllegalArgumentException. The catch absorbs it, so pausing never
     * fails here.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(sendBroadcastReceiver);
            getActivity().unregisterReceiver(deliveryBroadcastReciever);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The restart loop and the recognizer would outlive the screen.
        handler.removeCallbacks(runnable);
        if (mSpeechRecognizer != null)
            mSpeechRecognizer.destroy();
    }

    /**
     * Only a successful RESULT_PICK_CONTACT result is handled. Other OK codes fall through the
     * switch, and any non-OK result (such as a cancelled picker) is only logged.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case Constants.RESULT_PICK_CONTACT:
                    contactPicked(data);

                    break;
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }





    /**
     * Builds the recognizer and intent but does not start listening. If createSpeechRecognizer or
     * the intent setup throws, the exception is only printed and mSpeechRecognizer may stay null.
     */
    public void callSpeechRecognizer()
    {
        try {
            // A new recognizer and intent are created on each mic-on press, after the previous
            // recognizer is destroyed. The language comes from IndexActivity.LangCode.
            if (mSpeechRecognizer != null)
                mSpeechRecognizer.destroy();
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
            mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, IndexActivity.LangCode);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    getActivity().getPackageName());

            mSpeechRecognizer.setRecognitionListener(new SpeechRecognitionListener());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Latest text built from a recognition result, for either the body or the recipient query.
     */
    String content;
    /**
     * Receives recognizer callbacks and keeps IsSttActive and the mic buttons in step with the
     * session. The restart loop reads that flag.
     */
    protected class SpeechRecognitionListener implements RecognitionListener {

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
            try {
                // With the flag cleared and the loop removed, nothing restarts listening from
                // here. onResults, which follows, calls startListening itself.
                IsSttActive=false;
                btn_mic_on.setEnabled(true);
                btn_mic_off.setVisibility(View.GONE);
                btn_mic_on.setVisibility(View.VISIBLE);

            handler.removeCallbacks(runnable);
                Toast.makeText(getActivity(), "mic off", Toast.LENGTH_SHORT).show();

            }catch (Exception e)
            {
            e.printStackTrace();
        }
        }

        @Override
        public void onError(int errorCode) {
            try {
                btn_mic_on.setEnabled(true);
                btn_mic_off.setVisibility(View.GONE);
                btn_mic_on.setVisibility(View.VISIBLE);
                IsSttActive=false;

            }catch (Exception e)
                {e.printStackTrace();
                }


        }

        @Override
        public void onEvent(int arg0, Bundle arg1) {

        }

        @Override
        public void onPartialResults(Bundle arg0) {

        }

        @SuppressLint("WrongConstant")
        @Override
        public void onReadyForSpeech(Bundle arg0) {
            try {
                // Disabling mic-on while a session is open stops a second press from rebuilding
                // the recognizer mid-session.
                btn_mic_on.setEnabled(false);
                IsSttActive = true;
            }catch (Exception e)
            {
            e.printStackTrace();
            }
        }

        /**
         * Sends the top result to whichever view has focus: the message box when it is focused,
         * and the recipient query in every other case.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onResults(Bundle results) {
            try {

                View view=getActivity().getCurrentFocus();

             if(txtMessage==view) {

                // The text is appended after a space and shown as plain text, so the typed text
                // keeps its characters and line breaks.
                content = txtMessage.getText().toString() + " " + results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
                    txtMessage.setText(content);

                    // Listening is restarted directly, and the loop is then removed. Continuous
                    // dictation from here depends on each result starting the next session.
                    mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                    txtMessage.setSelection(txtMessage.getText().length());

                    handler.removeCallbacks(runnable);
                }
                else{
                    // The recognized text is appended to the query with no space, then all
                    // whitespace is removed. A query of 98 plus a result of "76 54" becomes
                    // 987654.
                    content = sv_contact.getQuery().toString() + results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
                    content = content.replaceAll("\\s+", "");
                    // Submitting calls onQueryTextSubmit, which hides the list. The filter and
                    // setVisibility calls below run after it, so the list ends up visible.
                    sv_contact.setQuery(content, true);
                    itemsAdapter.getFilter().filter(content);
                    lv_contacts.setVisibility(View.VISIBLE);

                    mSpeechRecognizer.startListening(mSpeechRecognizerIntent);

                    handler.removeCallbacks(runnable);
                }

            }
            catch (Exception e)
            {
            e.printStackTrace();
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

    }

    /**
     * Public hook that hides the suggestion list; it has no callers within this class.
     */
    public void hideListview() {
        lv_contacts.setVisibility(View.GONE);
    }

    /**
     * Reads the number and display name from the first row of the picked phone URI and hands them
     * to checkOnclick. Any failure (no data, no row, a missing column) is only printed, and the
     * recipient stays unchanged.
     */
    private void contactPicked(Intent data) {
        try {
            Cursor cursor = null;
            String phoneNo = null;
            String name = null;
            Uri uri = data.getData();

            cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();

            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);


            phoneNo = cursor.getString(phoneIndex);
            name = cursor.getString(nameIndex);
            cursor.close();
            checkOnclick(name, phoneNo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the screen from the shared Constants state, checking forward first, then reply,
     * then an earlier contact pick; only the first matching branch runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        Constants.isWriteMessageEnable=true;

        // A pending forward with a non-empty message puts that message in the body, with the
        // cursor at the end, and empties the recipient so the user chooses a new one.
        if (Constants.isforwardmessage) {
            if (Constants.FORWARD_CONTACT_MESSAGE != null && Constants.FORWARD_CONTACT_MESSAGE.length()>0) {
                txtMessage.setText(Constants.FORWARD_CONTACT_MESSAGE);
                txtMessage.setSelection(txtMessage.getText().length());
                sv_contact.setQuery("",false);
                lv_contacts.setVisibility(View.GONE);
            }
        }
        else if(Constants.isreplyMessage)
        {
            // A reply shows the recipient, using the name-and-number form when a distinct name
            // exists, and starts with an empty body.
            if(Constants.FORWARD_CONTACT_NAME!=null && Constants.FORWARD_CONTACT_NAME.length()>0) {
                if (!Constants.FORWARD_CONTACT_NAME.equals(Constants.FORWARD_CONTACT_NUMBER))
                    sv_contact.setQuery(Constants.FORWARD_CONTACT_NAME + "  <" + Constants.FORWARD_CONTACT_NUMBER + ">", false);
                else
                    sv_contact.setQuery(Constants.FORWARD_CONTACT_NUMBER, false);
            }else
            {
                sv_contact.setQuery(Constants.FORWARD_CONTACT_NUMBER, false);
            }

            txtMessage.setText("");
        }
        else {
            // The saved message and recipient are restored only when a contact is selected, the
            // number and saved message are both non-empty, and the body already has text;
            // otherwise the fields are left as they are.
            if (Constants.isContactSelected && (Constants.FORWARD_CONTACT_NUMBER != null && Constants.FORWARD_CONTACT_NUMBER!= null && Constants.FORWARD_CONTACT_MESSAGE!= null) && (Constants.FORWARD_CONTACT_NUMBER.length()>0 && Constants.FORWARD_CONTACT_MESSAGE.length()>0 && txtMessage.getText().length()>0)) {
                txtMessage.setText(Constants.FORWARD_CONTACT_MESSAGE);
                txtMessage.setSelection(txtMessage.getText().length());
                if (!Constants.FORWARD_CONTACT_NAME.equals(Constants.FORWARD_CONTACT_NUMBER))
                    sv_contact.setQuery( Constants.FORWARD_CONTACT_NAME + "  <" + Constants.FORWARD_CONTACT_NUMBER + ">",false);
                else
                    sv_contact.setQuery( Constants.FORWARD_CONTACT_NUMBER,false);
            }
        }
    }
}
