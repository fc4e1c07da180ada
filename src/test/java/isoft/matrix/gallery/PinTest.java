/*
 * Drives the vault PIN screens of MainActivity the way a user does, through the drawer, the keypad
 * views and the forgot and change screens, then checks the latest toast, which fragment sits in
 * layout_container and the single tblpassword row. Each test gets its app from startApp; tests
 * that need an existing PIN write the row straight into GalleryDatabase with storedPin instead of
 * going through the setup flow. The static helpers drawer, top, pin and rows are also imported by
 * VaultTest, so changing their behaviour changes both classes.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.viewer.ChangePasswordFragment;
import isoft.matrix.gallery.viewer.ForgotPasswordFragment;
import isoft.matrix.gallery.viewer.PhotoFragment4;
import isoft.matrix.gallery.viewer.PinLockFragment;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;
import isoft.matrix.gallery.viewer.PrivatePhotosFragment;
import zenvitec.gallery.R;

/** PV1-PV4: the vault PIN is set, checked, reset through the security answer and changed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinTest {
    /**
     * Keypad button ids indexed by digit value, so DIGITS[d] is the button for d; pin() indexes it
     * with digit - '0', e.g. '7' gives index 7, R.id.txt_seven.
     */
    private static final int[] DIGITS = {R.id.txt_zero, R.id.txt_one, R.id.txt_two, R.id.txt_three,
            R.id.txt_four, R.id.txt_five, R.id.txt_six, R.id.txt_seven, R.id.txt_eight, R.id.txt_nine};

    /**
     * PrivatePhotoFragment.password is static and outlives a test in the same JVM, so it is
     * cleared before each test to start with no remembered PIN.
     */
    @Before
    public void noPinYet() {
        PrivatePhotoFragment.password = null;
    }

    @Test
    public void setPinWithQuestionAndAnswerRefusingAMismatchedSecondPin() throws Exception {
        // No tblpassword row exists here, so opening the vault must show the set-security layout
        // rather than the keypad.
        MainActivity main = startApp();
        drawer(main, R.id.nav_private);
        View pinView = top(main, PinLockFragment.class).getView();
        assertShown(pinView, R.id.layout_set_security);

        // Spinner position 3 is the question that later shows up in the stored row as "What's your
        // nickname?".
        pinView.findViewById(R.id.btn_setsecurity).performClick();
        ((Spinner) pinView.findViewById(R.id.spinner)).setSelection(3);
        GalleryHost.idle();
        // Submitting with the answer field still empty must be refused with a toast and leave the
        // security layout in place.
        pinView.findViewById(R.id.btn_submitans).performClick();
        assertEquals("Answer can not blank.", ShadowToast.getTextOfLatestToast());
        ((EditText) pinView.findViewById(R.id.edt_security_ans)).setText("Bunny");
        pinView.findViewById(R.id.btn_submitans).performClick();
        assertShown(pinView, R.id.layout_password);
        // A first PIN followed by a different second one is refused, and nothing is written to
        // tblpassword yet.
        pin(pinView, "1234");
        pin(pinView, "5678");
        assertEquals("Password Not match.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("SELECT * FROM tblpassword"));
        // Only one more entry is made after the mismatch and it matches the first, so the first
        // PIN 1234 is kept across the refused confirmation.
        pin(pinView, "1234");

        assertEquals("1234|What's your nickname?|Bunny", passwordRow());
        // Saving the PIN opens the vault directly; going back through the drawer then shows the
        // keypad, not the setup layout.
        top(main, PrivatePhotosFragment.class);
        drawer(main, R.id.nav_private);
        assertShown(top(main, PinLockFragment.class).getView(), R.id.layout_password);
    }

    @Test
    public void rightPinOpensTheVaultAndAWrongOneIsRefused() throws Exception {
        storedPin("1234");
        MainActivity main = startApp();
        drawer(main, R.id.nav_private);
        View pinView = top(main, PinLockFragment.class).getView();
        assertShown(pinView, R.id.layout_password);

        pin(pinView, "4321");
        assertEquals("Wrong Password.", ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves PinLockFragment on top; the same pinView is reused for the right PIN.
        top(main, PinLockFragment.class);
        pin(pinView, "1234");
        top(main, PrivatePhotosFragment.class);
    }

    @Test
    public void forgotPinTheRightAnswerSetsANewPin() throws Exception {
        storedPin("1234");
        MainActivity main = startApp();
        drawer(main, R.id.nav_private);
        top(main, PinLockFragment.class).getView().findViewById(R.id.txt_forgot_pwd).performClick();
        GalleryHost.idle();
        View view = top(main, ForgotPasswordFragment.class).getView();
        // The forgot screen fills its question field from the stored row.
        assertEquals("What's your nickname?", ((EditText) view.findViewById(R.id.edt_question)).getText().toString());

        ((EditText) view.findViewById(R.id.edt_answer)).setText("Kitty");
        view.findViewById(R.id.btn_done).performClick();
        assertEquals("Answer is wrong, please try again.", ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.edt_answer)).setText("bunny");
        view.findViewById(R.id.btn_done).performClick();
        assertShown(view, R.id.layout_password_forgot);
        pin(view, "2222");
        pin(view, "2222");

        // Only pwd changes; the question and answer stay, and passwordRow still finds exactly one
        // row.
        assertEquals("2222|What's your nickname?|Bunny", passwordRow());
        // After the reset the keypad is on top again, where the old PIN is refused and the new one
        // opens the vault.
        View pinView = top(main, PinLockFragment.class).getView();
        pin(pinView, "1234");
        assertEquals("Wrong Password.", ShadowToast.getTextOfLatestToast());
        pin(pinView, "2222");
        top(main, PrivatePhotosFragment.class);
    }

    @Test
    public void changePinTheOldOneNoLongerOpens() throws Exception {
        storedPin("1234");
        MainActivity main = startApp();
        drawer(main, R.id.nav_change_password);
        View view = top(main, ChangePasswordFragment.class).getView();

        // The first entry on the change screen must equal the stored PIN; 9999 is refused.
        pin(view, "9999");
        assertEquals("Not Match......", ShadowToast.getTextOfLatestToast());
        pin(view, "1234");
        // After the old PIN come the new PIN and its confirmation; 4322 does not match 4321 and is
        // refused.
        pin(view, "4321");
        pin(view, "4322");
        assertEquals("Not Match......", ShadowToast.getTextOfLatestToast());
        // A single further 4321 is accepted as the confirmation, so the new PIN survives the
        // refused one.
        pin(view, "4321");

        assertEquals("4321|What's your nickname?|Bunny", passwordRow());
        // After the change the main gallery screen is on top; the vault then opens only with 4321.
        top(main, PrivatePhotoFragment.class);
        drawer(main, R.id.nav_private);
        View pinView = top(main, PinLockFragment.class).getView();
        pin(pinView, "1234");
        assertEquals("Wrong Password.", ShadowToast.getTextOfLatestToast());
        pin(pinView, "4321");
        top(main, PrivatePhotosFragment.class);
    }

    @Test
    public void hidingWithNoPinSendsToThePinScreenFirst() throws Exception {
        MainActivity main = startApp();
        String today1 = VaultTest.file("DCIM/Camera/today1.jpg");
        RecyclerView photos = VaultTest.child(main, PhotoFragment4.class).getView().findViewById(R.id.rv_photos);
        // A long press starts selection on today1; the options menu then offers Private, confirmed
        // by ok().
        VaultTest.cell(photos, MainActivity.allImages.lastIndexOf(VaultTest.albumItem(today1))).findViewById(R.id.imageview).performLongClick();
        PrivatePhotoFragment.optionMenu.performClick();
        VaultTest.choose(R.id.action_private);
        VaultTest.ok();
        assertShown(top(main, PinLockFragment.class).getView(), R.id.layout_set_security);

        // Second route: an album row menu's Private choice must also lead to the PIN setup screen.
        main.onBackPressed();
        VaultTest.tab(main, 1);
        VaultTest.cell(VaultTest.albumList(main), VaultTest.album("Trips")).findViewById(R.id.iv_menu).performClick();
        VaultTest.choose(R.id.mopt_private);
        VaultTest.ok();
        assertShown(top(main, PinLockFragment.class).getView(), R.id.layout_set_security);
        // Neither route hid anything: the file is still in place and tblhideimg is empty.
        assertTrue(new java.io.File(today1).isFile());
        assertEquals(0, rows("SELECT * FROM tblhideimg"));
    }

    /** Starts the app on the pictures of GalleryHost. */
    static MainActivity startApp() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        return GalleryHost.start();
    }

    /** A PIN stored by an earlier run, with its question and answer. */
    static void storedPin(String pin) {
        // Writes the row directly so a test starts with PIN pin and the question and answer that
        // the forgot test expects.
        ContentValues values = new ContentValues();
        values.put("pwd", pin);
        values.put("squestion", "What's your nickname?");
        values.put("sanswer", "Bunny");
        SQLiteDatabase db = new GalleryDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert("tblpassword", null, values);
        db.close();
    }

    /** Picks a drawer item as a user does. */
    static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The navigation item is triggered through the menu rather than a view click; idling
        // afterwards lets the resulting screen change happen before the caller inspects it.
        GalleryHost.idle();
    }

    /** The screen on top of layout_container, which must be of the given class. */
    static <T extends Fragment> T top(MainActivity main, Class<T> type) {
        // Keeps the last fragment in the manager's list that lives in layout_container; if none
        // does, top stays null and getClass fails the test with a NullPointerException.
        Fragment top = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.layout_container) {
                top = fragment;
            }
        }
        // An exact class match, so a subclass of type on top fails the assertion.
        assertEquals(type, top.getClass());
        return type.cast(top);
    }

    /** Types the digits on the keypad of view and presses ok. */
    static void pin(View view, String digits) {
        // Example: "1234" clicks txt_one, txt_two, txt_three and txt_four, then txt_ok; a
        // non-digit character indexes outside DIGITS and throws.
        for (char digit : digits.toCharArray()) {
            view.findViewById(DIGITS[digit - '0']).performClick();
        }
        view.findViewById(R.id.txt_ok).performClick();
        GalleryHost.idle();
    }

    /**
     * isShown is true only when the view and all of its ancestors are visible, so a layout hidden
     * by its parent also fails.
     */
    static void assertShown(View view, int id) {
        assertTrue(view.findViewById(id).isShown());
    }

    /**
     * The args fill the ? placeholders of query in order; returns the number of matching rows.
     */
    static int rows(String query, String... args) {
        SQLiteDatabase db = new GalleryDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Fails unless tblpassword holds exactly one row, so a duplicate insert is caught; the three
     * columns are joined with | for a one-line comparison.
     */
    private static String passwordRow() {
        SQLiteDatabase db = new GalleryDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT pwd, squestion, sanswer FROM tblpassword", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String row = cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2);
        cursor.close();
        return row;
    }
}
