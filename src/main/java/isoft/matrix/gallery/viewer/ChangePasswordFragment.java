/*
 * Runs a pin change on a numeric keypad. Each digit key adds to a StringBuilder of at most four
 * digits, and four circle images are repainted to show how many digits are entered. The ok key
 * moves through three stages kept in two boolean flags. The first stage checks the entry against
 * the static PrivatePhotoFragment.password. The second keeps the entry in newPin. The third needs
 * the same four digits again, then writes them to tblpassword, copies them into the static field
 * and navigates to the gallery. The database handle and the input builder are created in
 * onCreateView, so clicks depend on that having run.
 */
package isoft.matrix.gallery.viewer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.utility.GalleryDatabase;

import zenvitec.gallery.R;

/**
 * Pin change screen in three stages: check the current pin against PrivatePhotoFragment.password, take a
 * new four-digit pin, then take it again before writing it to tblpassword.
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the context is an Activity; the cast throws ClassCastException if
     * that activity does not implement NavigationListener. Only the ok key uses it.
     */
    NavigationListener listener;
    TextView titleView, pinMessageView, promptView, forgotPasswordView;
    /**
     * Digits typed in the current stage. A new builder replaces it when a stage completes or a
     * mismatch clears the entry, so stages never share digits.
     */
    StringBuilder input;
    /**
     * Opened in onCreateView and written only in the confirm stage of onClick.
     */
    SQLiteDatabase database;
    private GalleryDatabase dbHelper;

    /*
 * newPin: new pin.
 * awaitingNewPin: after password verified.
 * oldPinPending:this flag is used in change password.
 * */
    boolean oldPinPending = true;
    /**
     * Read only once oldPinPending is false. The flags encode the stage: (true, false) checks the
     * old pin, (false, true) takes the new pin, and (false, false) confirms it.
     */
    boolean awaitingNewPin = false;
    /**
     * Stays empty until the second stage completes with four digits; the confirm stage compares
     * the next entry against it.
     */
    String newPin = "";
    /**
     * Slot i shows ic_pin_sucess while i is less than input.length(), and pwd_circle otherwise.
     */
    ImageView[] pinCircles = new ImageView[4];

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (NavigationListener) (Activity) context;
        }
    }

    public ChangePasswordFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        View viewActionBar = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        titleView = (TextView) viewActionBar.findViewById(R.id.txt_title_ac);
        titleView.setText("Change Password");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(viewActionBar);
        viewActionBar.findViewById(R.id.layout).setVisibility(View.GONE);
        viewActionBar.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        pinMessageView = (TextView) view.findViewById(R.id.txt_pin_msg);
        promptView = (TextView) view.findViewById(R.id.txt_epwd);
        forgotPasswordView = (TextView) view.findViewById(R.id.txt_forgot_pwd);
        pinCircles[0] = (ImageView) view.findViewById(R.id.chimg_one);
        pinCircles[1] = (ImageView) view.findViewById(R.id.chimg_two);
        pinCircles[2] = (ImageView) view.findViewById(R.id.chimg_three);
        pinCircles[3] = (ImageView) view.findViewById(R.id.chimg_four);
        view.findViewById(R.id.txt_one).setOnClickListener(this);
        view.findViewById(R.id.txt_two).setOnClickListener(this);
        view.findViewById(R.id.txt_three).setOnClickListener(this);
        view.findViewById(R.id.txt_four).setOnClickListener(this);
        view.findViewById(R.id.txt_five).setOnClickListener(this);
        view.findViewById(R.id.txt_six).setOnClickListener(this);
        view.findViewById(R.id.txt_seven).setOnClickListener(this);
        view.findViewById(R.id.txt_eight).setOnClickListener(this);
        view.findViewById(R.id.txt_nine).setOnClickListener(this);
        view.findViewById(R.id.txt_zero).setOnClickListener(this);
        view.findViewById(R.id.txt_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        input = new StringBuilder();

        dbHelper = new GalleryDatabase(getContext());
        database = dbHelper.getReadableDatabase();

        return view;
    }


    @Override
    public void onClick(View v) {
        // Digit keys append to the pin (max 4 digits), back removes the last
        // digit and ok advances the change flow.
        int i, len;
        // Every digit case follows the same pattern: reject a fifth digit, append, then repaint
        // all four circles from the new length.
        switch (v.getId()) {
            case R.id.txt_one:
                // A fifth digit gets a toast and returns before appending, so input never grows
                // past four characters.
                if (input.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else
                    input.append("1");

                // Repaint example: after the third digit input.length() is 3, so circles 0 to 2
                // show ic_pin_sucess and circle 3 shows pwd_circle.
                len = 4;
                for (i = 0; i < len; i++) {
                    if (i < input.length())
                        pinCircles[i].setImageResource(R.drawable.ic_pin_sucess);
                    else
                        pinCircles[i].setImageResource(R.drawable.pwd_circle);
                }
                break;

            case R.id.txt_two:
                if (input.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else
                    input.append("2");

                len = 4;
                for (i = 0; i < len; i++) {
                    if (i < input.length())
                        pinCircles[i].setImageResource(R.drawable.ic_pin_sucess);
                    else
                        pinCircles[i].setImageResource(R.drawable.pwd_circle);
                }
                break;
            case R.id.txt_three:
                if (input.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else
                    input.append("3");

                len = 4;
                for (i = 0; i < len; i++) {
                    if (i < input.length())
                        pinCircles[i].setImageResource(R.drawable.ic_pin_sucess);
                    else
                        pinCircles[i].setImageResource(R.drawable.pwd_circle);
                }
                break;
            case R.id.txt_four:
                if (input.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else
                    input.append("4");

                len = 4;
                for (i = 0; i < len; i++) {
                    if (i < input.length())
                        pinCircles[i].setImageResource(R.drawable.ic_pin_sucess);
                    else
                        pinCircles[i].setImageResource(R.drawable.pwd_circle);
                }
                break;
            case R.id.txt_five:
                if (input.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else
                    input.append("5");
                len = 4;
                for (i = 0; i < len; i++) {
                    if (i < input.length())
                        pinCircles[i].setImageResource(R.drawable.ic_pin_sucess);
                    else
                        pinCircles[i].setImageResource(R.drawable.pwd_circle);
                }
                break;
            case R.id.txt_six:
                if (input.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else
                    input.append("6");

                len = 4;
                for (i = 0; i < len; i++) {
                    if (i < input.length())
                        pinCircles[i].setImageResource(R.drawable.ic_pin_sucess);
                    else
                        pinCircles[i].setImageResource(R.drawable.pwd_circle);
                }
                break;
            case R.id.txt_seven:
                if (input.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else
                    input.append("7");
                len = 4;
                for (i = 0; i < len; i++) {
                    if (i < input.length())
                        pinCircles[i].setImageResource(R.drawable.ic_pin_sucess);
                    else
                        pinCircles[i].setImageResource(R.drawable.pwd_circle);
                }
                break;
            case R.id.txt_eight:
                if (input.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else
                    input.append("8");
                len = 4;
                for (i = 0; i < len; i++) {
                    if (i < input.length())
                        pinCircles[i].setImageResource(R.drawable.ic_pin_sucess);
                    else
                        pinCircles[i].setImageResource(R.drawable.pwd_circle);
                }
                break;
            case R.id.txt_nine:
                if (input.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else
                    input.append("9");
                len = 4;
                for (i = 0; i < len; i++) {
                    if (i < input.length())
                        pinCircles[i].setImageResource(R.drawable.ic_pin_sucess);
                    else
                        pinCircles[i].setImageResource(R.drawable.pwd_circle);
                }
                break;

            case R.id.btn_back:
                // With empty input nothing changes. With "123", delete(2, 3) leaves "12", and the
                // loop then shows two filled circles.
                len = input.length();
                if (len > 0) {
                    input.delete(len - 1, len);
                    len = 4;
                    for (i = 0; i < len; i++) {
                        if (i < input.length())
                            pinCircles[i].setImageResource(R.drawable.ic_pin_sucess);
                        else
                            pinCircles[i].setImageResource(R.drawable.pwd_circle);
                    }
                }
                break;

            case R.id.txt_zero:
                // Same as the other digit keys, appending "0".
                if (input.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else
                    input.append("0");
                len = 4;
                for (i = 0; i < len; i++) {
                    if (i < input.length())
                        pinCircles[i].setImageResource(R.drawable.ic_pin_sucess);
                    else
                        pinCircles[i].setImageResource(R.drawable.pwd_circle);
                }
                break;

            case R.id.txt_ok:
                // With no stored pin there is nothing to verify, so ok sends the user to the
                // set-password screen instead of the change flow.
                if (PrivatePhotoFragment.password == null) {
                    listener.navigate(Screens.SET_PASSWORD, null);
                    return;
                }

                // In every stage, ok with fewer than four digits does nothing and keeps the
                // partial input.
                if (oldPinPending) {
                    // user has to enter old pin if we are first time as per change flow.
                    if (input.length() == 4) {
                        // Exact string comparison. On a match the entry and circles are reset and
                        // the flags move to the new-pin stage.
                        if (PrivatePhotoFragment.password.equals(input.toString())) {
                            promptView.setText("Enter new password");
                            input = new StringBuilder();
                            awaitingNewPin = true;
                            Toast.makeText(getContext(), "old password match......", Toast.LENGTH_SHORT).show();
                            for (i = 0; i < 4; i++) {
                                pinCircles[i].setImageResource(R.drawable.pwd_circle);
                            }
                            // Cleared last. The next ok then skips this branch and reaches the
                            // awaitingNewPin branch.
                            oldPinPending = false;

                        } else {
                            // On a wrong old pin only the entry is cleared. The stage stays the
                            // same, so the user can try again, and no attempt count is kept here.
                            input = new StringBuilder();
                            for (i = 0; i < 4; i++) {
                                pinCircles[i].setImageResource(R.drawable.pwd_circle);
                            }

                            Toast.makeText(getContext(), "Not Match......", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (awaitingNewPin) {
                    // new pin is in edit. user need to press ok in order to proceed.
                    if (input.length() == 4) {
                        // Clearing this while oldPinPending is already false sends the next ok to
                        // the confirm branch.
                        awaitingNewPin = false;
                        newPin = input.toString();
                        input = new StringBuilder();
                        for (i = 0; i < 4; i++) {
                            pinCircles[i].setImageResource(R.drawable.pwd_circle);
                        }
                        // The message view is made visible only here, marking the switch to the
                        // confirm stage.
                        pinMessageView.setVisibility(View.VISIBLE);
                        pinMessageView.setText("Enter the pincode again to confirm");
                    }
                } else {
                    // validate the confirmation pin against the new pin entered before.
                    if (input.length() != 4) {
                        return;
                    }
                    // Example: newPin "4821" with confirmation "4821" saves; a confirmation of
                    // "4812" goes to the else branch.
                    if (newPin.equals(input.toString())) {
                        // match found.
                        ContentValues values = new ContentValues();
                        values.put("pwd", newPin);
                        // With a null where clause, SQLite applies the update to every row of
                        // tblpassword.
                        database.update("tblpassword", values, null, null);
                        // Updating the in-memory copy lets later pin checks that read this static
                        // field see the new pin without rereading the table.
                        PrivatePhotoFragment.password = newPin;

                        Toast.makeText(getContext(), " password changed successfully.", Toast.LENGTH_SHORT).show();
                        listener.navigate(Screens.GALLERY, null);
                    } else {
                        // Only the confirmation is cleared. newPin and both flags stay, so the
                        // user re-enters the confirmation, not the new pin.
                        input = new StringBuilder();
                        for (i = 0; i < 4; i++) {
                            pinCircles[i].setImageResource(R.drawable.pwd_circle);
                        }
                        Toast.makeText(getContext(), "Not Match......", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }


}
