/*
 * Opens the main screen's third tab and checks the expandable list of students filled from the
 * server. Group rows are students, each with a select button; child rows show that student's
 * school and bus company details. Child views are indexed by what is laid out, so a student's
 * details appear at index 1 or 2 depending on which group is expanded. Picking another student
 * stores its id on MyApplication, starts a new main screen and finishes the current one; picking
 * the current student only toasts.
 */
package com.branoza.tracking.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branoza.tracking.sts.views.MainActivity;
import com.branoza.tracking.sts.views.SwitchStudentFragment;
import com.victor.loading.rotate.RotateLoading;

import org.junit.Test;
import org.robolectric.annotation.Config;


/** Job 16: the Switch tab lists the parent's students with their schools and switches between them. */
@Config(qualifiers = "h800dp") // room for both students and one school
public class SwitchStudentTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the Switch tab and waits for its list of students. */
    private static ExpandableListView switchTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.spaceTabLayout)).getChildAt(2).performClick();
        // Lets the tab change and attach its page before the page is looked up.
        settle();
        ExpandableListView students = page(main, SwitchStudentFragment.class).getView().findViewById(R.id.lst_views);
        // A set adapter means the student list reply has arrived; the following settle lays out
        // its rows.
        await(() -> students.getExpandableListAdapter() != null);
        settle();
        return students;
    }

    /**
     * Reads the select button's solid fill: #b4c847 marks the signed-in student, gray every other
     * one.
     */
    private static int colour(View row) {
        return ((GradientDrawable) row.findViewById(R.id.btn_select).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void listsStudentsWithSchoolsAndSwitches() {
        MainActivity main = startMain("sharma", "pass123", 101);
        ExpandableListView students = switchTab(main);
        assertEquals(Color.parseColor("#b4c847"), colour(students.getChildAt(0)));
        assertEquals(Color.GRAY, colour(students.getChildAt(1)));
        // Clicking a group row toggles it; with group 0 expanded its details become row 1.
        students.performItemClick(students.getChildAt(0), 0, 0); // expand the first student
        settle();
        assertEquals("Aarav Sharma", text(students.getChildAt(0), R.id.txt_student_name));
        assertEquals("GV-1001", text(students.getChildAt(0), R.id.txt_enrollment_no));
        assertEquals("Green Valley School", text(students.getChildAt(1), R.id.txt_school_name));
        assertEquals("12 Park Road, Pune", text(students.getChildAt(1), R.id.txt_student_address));
        assertEquals("office@greenvalley.example", text(students.getChildAt(1), R.id.txt_student_email));
        assertEquals("City Bus Services", text(students.getChildAt(1), R.id.txt_company_name));
        assertEquals("02025550199", text(students.getChildAt(1), R.id.txt_company_contact_no));
        assertEquals("fleet@citybus.example", text(students.getChildAt(1), R.id.txt_company_emailid));
        // Group 0 is collapsed first, so once group 1 expands its details are row 2 and not row 3.
        students.performItemClick(students.getChildAt(0), 0, 0); // collapse it
        settle();
        students.performItemClick(students.getChildAt(1), 1, 1); // expand the second
        settle();
        View first = students.getChildAt(0), second = students.getChildAt(1);
        assertEquals("Diya Sharma", text(second, R.id.txt_student_name));
        assertEquals("HT-2002", text(second, R.id.txt_enrollment_no));
        assertEquals("Hill Top Academy", text(students.getChildAt(2), R.id.txt_school_name));
        assertEquals("4 Hill Road, Pune", text(students.getChildAt(2), R.id.txt_student_address));
        assertEquals("Safe Ride Travels", text(students.getChildAt(2), R.id.txt_company_name));

        // Selecting the current student changes nothing but the toast.
        first.findViewById(R.id.btn_select).performClick();
        assertEquals("Student is already selected", latestToast());
        assertEquals(101, MyApplication.getInstance().getStud_id());

        // Selecting the other student stores 102 and restarts the main screen.
        second.findViewById(R.id.btn_select).performClick();
        assertEquals(102, MyApplication.getInstance().getStud_id());
        assertEquals(MainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void switchesWhileTheSelectedStudentIsScrolledAway() {
        MainActivity main = startMain("sharma", "pass123", 101);
        ExpandableListView students = switchTab(main);
        // On this shorter screen, expanding group 0 pushes group 1 down; setSelectedGroup(1) then
        // scrolls it to the top, so the signed-in student's row is no longer laid out.
        students.expandGroup(0);
        settle();
        students.setSelectedGroup(1);
        settle();
        // Group 1 is the last group and stays collapsed, so it is the last row laid out.
        View second = students.getChildAt(students.getChildCount() - 1);
        assertEquals("Diya Sharma", text(second, R.id.txt_student_name));
        second.findViewById(R.id.btn_select).performClick();
        assertEquals(102, MyApplication.getInstance().getStud_id());
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedStudentListStopsTheSpinner() throws Exception {
        // Status 0 drops the student-list request unanswered; the test passes once the spinner
        // stops.
        serverAnswers("API_ParentLogin.aspx?action=7", 0, "");
        MainActivity main = startMain("sharma", "pass123", 101);
        ((ViewGroup) main.findViewById(R.id.spaceTabLayout)).getChildAt(2).performClick();
        settle();
        RotateLoading spinner = page(main, SwitchStudentFragment.class).getView().findViewById(R.id.progress_dialog);
        await(() -> !spinner.isStart());
    }
}
