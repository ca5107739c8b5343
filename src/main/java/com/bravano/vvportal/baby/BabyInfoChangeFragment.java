/*
 * Two paths end in one drawing step: the first load, started from onCreateView on the app
 * executor, and each button's request, whose RequestCallback comes from answer. Both reach show,
 * which opens a pooled connection, runs a Records read, releases the connection and posts the
 * result to the main looper, where the kept baby and the records are drawn again. A null result
 * redraws nothing; for request answers it also sets the failure text, while any other result sets
 * the saved text.
 */
package com.bravano.vvportal.baby;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.model.Baby;
import com.bravano.vvportal.baby.model.BabyProfile;
import com.bravano.vvportal.data.dao.GrowthRecordDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.fragment.PageFragment;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The personal centre's Baby page: the member's baby as the app keeps it (VVPApplication.babyInfo)
 * and its stored growth records, newest first. The member changes the baby's name, sex, birthday
 * and blood type and saves them (ServerApi.saveBabyInfo, kept by ResponseParser.fetchBabyInfo),
 * adds a record of today's weight, height and head circumference (ServerApi.saveGrowthRecord,
 * ResponseParser.loadBabyList) and deletes one (ServerApi.deleteGrowthRecord,
 * ResponseParser.processBabyResponse). Each answer is read on the request's thread; the page then
 * shows what is kept, and whether the change was saved.
 */
public class BabyInfoChangeFragment extends PageFragment {

    /**
     * Used with Locale.US both to parse the typed birthday and to print birthdays and record
     * dates, so the text does not depend on the device language.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Views are touched only in runnables posted here, since show runs on the executor or on the
     * request's thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Reads the stored records; null when a change was refused. */
    private interface Records {
        /**
         * Runs inside show with a connection that show opens and closes around it, so it must not
         * keep db.
         */
        List<BabyProfile> read(DbConnection db) throws Exception;
    }

    /** Reads an answer, as Records does, on the request's thread. */
    private interface Answer {
        List<BabyProfile> read(DbConnection db, String body, Map<String, String> headers) throws Exception;
    }

    public static BabyInfoChangeFragment newInstance() {
        return new BabyInfoChangeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_baby_info, R.string.page_baby_info);
        view.findViewById(R.id.btn_baby_save).setOnClickListener(v -> saveBaby(view));
        view.findViewById(R.id.btn_growth_add).setOnClickListener(v -> addRecord(view));
        // answer is false here, so the first load draws the kept baby and records but leaves the
        // state line as it is.
        VVPApplication.instance.executor.execute(() -> show(false, BabyInfoChangeFragment::allRecords));
        return view;
    }

    /** Sex 1 boy, 2 girl, 0 not told; a birthday not given is 0. */
    private void saveBaby(View view) {
        // With nothing checked, getCheckedRadioButtonId gives -1, which falls through to sex 0; a
        // checked girl button gives 2.
        int checked = ((RadioGroup) view.findViewById(R.id.rg_baby_sex)).getCheckedRadioButtonId();
        int sex = checked == R.id.rb_baby_boy ? 1 : checked == R.id.rb_baby_girl ? 2 : 0;
        String birthdayText = text(view, R.id.et_baby_birthday);
        long birthday;
        try {
            // Parsed in the default time zone, so the value is local midnight in milliseconds; an
            // empty field gives 0, and unparsable text ends here with the failure text and no
            // request.
            birthday = birthdayText.isEmpty() ? 0 : new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(birthdayText).getTime();
        } catch (ParseException e) {
            setState(view, R.string.user_save_fail);
            return;
        }
        // Only uid, sex, birthday, name and blood type come from the form; stage, due date and
        // gestation week are sent as 0, and rare disease and profile as null.
        Baby baby = new Baby(VVPApplication.instance.user.id, 0, 0, 0, sex, birthday, text(view, R.id.et_baby_name),
                text(view, R.id.et_baby_blood_type), null, null);
        // Clears an earlier saved or failed text before the request starts.
        setState(view, 0);
        // A fetchBabyInfo result other than 1 gives null, which show reports as not saved, and the
        // page stays as drawn.
        ServerApi.saveBabyInfo(baby, answer((db, body, headers) ->
                ResponseParser.fetchBabyInfo(body, headers) == 1 ? allRecords(db) : null));
    }

    private void addRecord(View view) {
        BabyProfile record;
        try {
            // An empty or non-numeric field, such as "3,5", throws NumberFormatException, so
            // nothing is sent; createTime is the current time in milliseconds.
            record = new BabyProfile(0, VVPApplication.instance.user.id, Double.parseDouble(text(view, R.id.et_growth_weight)),
                    Double.parseDouble(text(view, R.id.et_growth_height)), Double.parseDouble(text(view, R.id.et_growth_head)),
                    System.currentTimeMillis());
        } catch (NumberFormatException e) {
            setState(view, R.string.user_save_fail);
            return;
        }
        setState(view, 0);
        // The list that loadBabyList returns is drawn as it is; a null from it reads as not saved.
        ServerApi.saveGrowthRecord(record, answer((db, body, headers) -> ResponseParser.loadBabyList(db, body, headers, false)));
    }

    private void deleteRecord(View view, BabyProfile record) {
        setState(view, 0);
        // A processBabyResponse result other than 1 leaves the list as drawn and shows the failure
        // text.
        ServerApi.deleteGrowthRecord(record, answer((db, body, headers) ->
                ResponseParser.processBabyResponse(db, body, headers, record) == 1 ? allRecords(db) : null));
    }

    private static List<BabyProfile> allRecords(DbConnection db) {
        return GrowthRecordDao.getInstance().getAllGrowthRecords(db);
    }

    /** A request that fails shows, as a refused change does, that nothing was saved. */
    private RequestCallback answer(Answer answer) {
        return new RequestCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                show(true, db -> answer.read(db, body, headers));
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed request redraws nothing and shows the failure text.
                show(true, db -> null);
            }
        };
    }

    /**
     * On a background thread: reads the records, then on the main thread shows the kept baby and
     * them; an answer also says whether its change was saved.
     */
    private void show(boolean answer, Records task) {
        // Stays null when the read throws; the exception is logged and the result is handled as a
        // refusal.
        List<BabyProfile> records = null;
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        try {
            records = task.read(db);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            // Released in finally, so the pooled connection goes back even when the read throws.
            DbConnectionManager.getInstance().closeDatabase();
        }
        List<BabyProfile> shown = records;
        mainHandler.post(() -> {
            View view = getView();
            // getView is null when the fragment's view is gone before the post runs; nothing is
            // drawn then.
            if (view == null) {
                return;
            }
            if (answer) {
                setState(view, shown != null ? R.string.user_saved : R.string.user_save_fail);
            }
            if (shown != null) {
                showBaby(view);
                showRecords(view, shown);
            }
        });
    }

    /**
     * With no kept baby, the fields keep what they show. A birthday of 0 is printed as empty text,
     * matching how saveBaby reads an empty field.
     */
    private void showBaby(View view) {
        Baby baby = VVPApplication.instance.babyInfo;
        if (baby == null) {
            return;
        }
        ((EditText) view.findViewById(R.id.et_baby_name)).setText(baby.nickname);
        RadioGroup sex = view.findViewById(R.id.rg_baby_sex);
        // Any sex code other than 1 or 2 clears the choice rather than keeping an old one.
        if (baby.hasGender()) {
            sex.check(baby.isBoy() ? R.id.rb_baby_boy : R.id.rb_baby_girl);
        } else {
            sex.clearCheck();
        }
        ((EditText) view.findViewById(R.id.et_baby_birthday))
                .setText(baby.birthday == 0 ? "" : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(baby.birthday)));
        ((EditText) view.findViewById(R.id.et_baby_blood_type)).setText(baby.bloodType);
    }

    private void showRecords(View view, List<BabyProfile> records) {
        LinearLayout list = view.findViewById(R.id.ll_growth_records);
        // Removes the previous rows first, so each redraw shows the list once.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        for (BabyProfile record : records) {
            // Each row's text is baby_growth_record filled with the record's date, weight, height
            // and head circumference, in that order.
            View row = inflater.inflate(R.layout.item_growth_record, list, false);
            ((TextView) row.findViewById(R.id.tv_growth_record)).setText(getString(R.string.baby_growth_record,
                    format.format(new Date(record.createTime)), record.weight, record.height, record.headCircumference));
            // The lambda keeps this row's record, so the button deletes the record printed beside
            // it.
            row.findViewById(R.id.btn_growth_delete).setOnClickListener(v -> deleteRecord(view, record));
            list.addView(row);
        }
    }

    private static void setState(View view, int textId) {
        TextView state = view.findViewById(R.id.tv_baby_state);
        // 0 means no message and clears the line; any other value is taken as a string resource.
        if (textId == 0) {
            state.setText(null);
        } else {
            state.setText(textId);
        }
    }

    /**
     * Trimmed, so a field of spaces counts as empty: an empty birthday becomes 0, and an empty
     * measurement fails to parse.
     */
    private static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }
}
