package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branoza.tracking.sts.views.MainActivity;
import com.branoza.tracking.sts.views.SwitchStudentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Job 16: the Switch tab lists the parent's students with their schools and switches between them. */
@Config(qualifiers = "h800dp") // room for both students and one school
public class SwitchStudentTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void listsStudentsWithSchoolsAndSwitches() {
        signedIn("sharma", "pass123", "F", 101);
        RuntimeEnvironment.getApplication().getSharedPreferences("StudAppPref", Context.MODE_PRIVATE).edit()
                .putString("lat", "18.5204").putString("Lng", "73.8567").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.spaceTabLayout)).getChildAt(2).performClick();
        settle();
        ExpandableListView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SwitchStudentFragment) {
                list = f.getView().findViewById(R.id.lst_views);
            }
        }
        final ExpandableListView students = list;
        await(() -> students.getExpandableListAdapter() != null);
        settle();
        students.performItemClick(students.getChildAt(0), 0, 0); // expand the first student
        settle();
        assertEquals("Aarav Sharma", text(students.getChildAt(0), R.id.txt_student_name));
        assertEquals("GV-1001", text(students.getChildAt(0), R.id.txt_enrollment_no));
        assertEquals("Green Valley School", text(students.getChildAt(1), R.id.txt_school_name));
        assertEquals("12 Park Road, Pune", text(students.getChildAt(1), R.id.txt_student_address));
        assertEquals("office@greenvalley.example", text(students.getChildAt(1), R.id.txt_student_email));
        students.performItemClick(students.getChildAt(0), 0, 0); // collapse it
        settle();
        students.performItemClick(students.getChildAt(1), 1, 1); // expand the second
        settle();
        View first = students.getChildAt(0), second = students.getChildAt(1);
        assertEquals("Diya Sharma", text(second, R.id.txt_student_name));
        assertEquals("HT-2002", text(second, R.id.txt_enrollment_no));
        assertEquals("Hill Top Academy", text(students.getChildAt(2), R.id.txt_school_name));
        assertEquals("4 Hill Road, Pune", text(students.getChildAt(2), R.id.txt_student_address));

        first.findViewById(R.id.btn_select).performClick();
        assertEquals("Student is already selected", latestToast());
        assertEquals(101, MyApplication.getmInstance().getStud_id());

        second.findViewById(R.id.btn_select).performClick();
        assertEquals(102, MyApplication.getmInstance().getStud_id());
        assertEquals(MainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
