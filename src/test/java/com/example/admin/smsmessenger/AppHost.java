/*
 * Boots the whole app inside Robolectric, for scripted runs and for the fragment tests alike.
 * launch prepares the environment and returns a started controller. It must run before the other
 * helpers, because it registers the contacts provider and the SMS binder service. settle drains
 * the main looper after each action. find and dump walk the decor view tree. The run test reads
 * its inputs from system properties and prints a transcript to standard output.
 */
package com.example.admin.smsmessenger;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import contacts.ContactsStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part for the app under Robolectric. Fills the contacts stand-in
 * from app.contacts ("Name=number;..."), grants the permissions as a user tapping Allow, launches
 * the launcher activity and runs app.script ("type ID TEXT", "click ID", "dump", split by ";").
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** Puts the contacts into the stand-in, grants the permissions and starts the launcher activity. */
    public static ActivityController<? extends Activity> launch(String... contacts) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the inserts, which reach the provider through the resolver by its
        // authority.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        for (String contact : contacts) {
            ContentValues values = new ContentValues();
            // Each entry splits on "=", so "bob=555 0199" gives name "bob" and number "555 0199";
            // text after a second "=" is dropped, and an entry without "=" throws
            // ArrayIndexOutOfBoundsException.
            values.put(Phone.DISPLAY_NAME, contact.split("=")[0].trim());
            values.put(Phone.NUMBER, contact.split("=")[1].trim());
            app.getContentResolver().insert(Phone.CONTENT_URI, values);
        }
        // The phone's SMS service, which Robolectric lacks: one that answers with defaults, so the
        // platform can split a long text into parts.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        // The launcher comes from the manifest rather than a named class, so launching follows
        // whichever activity the manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible in turn; settle then runs
        // whatever those steps posted.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launcher).setup();
        settle();
        return controller;
    }

    /** Runs what the main looper was handed. */
    public static void settle() {
        // Runs only the tasks due now; delayed tasks stay queued, which lets the mic tests see a
        // pending restart.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view with this id name. */
    public static View find(Activity activity, String id) {
        // An unknown name gives 0, which normally matches no view, so the lookup returns null.
        int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        return find(activity.getWindow().getDecorView(), resId);
    }

    /**
     * Depth-first in child order; a hidden match is passed over, yet its children are still
     * searched.
     */
    private static View find(View view, int resId) {
        if (view.getId() == resId && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), resId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void dump(View view) {
        // Children of a hidden view are hidden too, so the whole branch is skipped.
        if (!view.isShown()) {
            return;
        }
        // Views without an id, and the content frame, print nothing, but their children are still
        // walked.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            // A SearchView prints its query, and any TextView (EditText and Button included)
            // prints its text, as in: name (EditText) "Hi".
            String text = view instanceof SearchView ? " \"" + ((SearchView) view).getQuery() + "\""
                    : view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            try {
                System.out.println(view.getResources().getResourceEntryName(view.getId())
                        + " (" + view.getClass().getSimpleName() + ")" + text);
            } catch (RuntimeException notNamed) {
                // an id that the framework made
            }
        }
        // The inner views of a search box are not listed, so it shows as one line with its query.
        if (view instanceof ViewGroup && !(view instanceof SearchView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void run() throws Exception {
        // An empty property yields no contacts, since splitting "" would give one entry without
        // "=", which launch cannot parse.
        String contacts = System.getProperty("app.contacts", "");
        Activity activity = launch(contacts.isEmpty() ? new String[0] : contacts.split(";")).get();
        for (String step : System.getProperty("app.script", "dump").split(";")) {
            // A limit of 3 keeps spaces in the text: "type msg Hello there" gives type, msg and
            // "Hello there".
            String[] words = step.trim().split(" ", 3);
            System.out.println("> " + step.trim());
            // Any step naming an id needs a shown view; otherwise the step is reported and
            // skipped, and an unknown verb does nothing.
            View view = words.length > 1 ? find(activity, words[1]) : null;
            if (words.length > 1 && view == null) {
                System.out.println("no shown view " + words[1]);
            } else if (words[0].equals("type")) {
                // Focus comes first, as when a user taps into the box before typing.
                shadowOf(activity).setCurrentFocus(view);
                if (view instanceof SearchView) {
                    ((SearchView) view).setQuery(words.length > 2 ? words[2] : "", false);
                } else {
                    ((TextView) view).setText(words.length > 2 ? words[2] : "");
                }
            } else if (words[0].equals("click")) {
                view.performClick();
            } else if (words[0].equals("dump")) {
                dump(activity.getWindow().getDecorView());
                // Prints the latest toast of the whole run, not just of this step, and null before
                // any toast.
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Settling after every step lets each step see the effects of the one before.
            settle();
        }
    }
}
