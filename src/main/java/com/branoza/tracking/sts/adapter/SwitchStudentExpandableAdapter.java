/*
 * Lists students as expandable groups, each with a single child showing school, contact and
 * transport details taken from school_transport_data_list under the same group index. Each group's
 * select button is tinted when its student id matches MyApplication's current student, and that
 * button's tag is kept in the tag field. Tapping another student's button stores that student's id
 * in MyApplication and recolors the old and new buttons. It then starts MainActivity and finishes
 * the current activity.
 */
package com.branoza.tracking.sts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.tracking.sts.MyApplication;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.model.Data;
import com.branoza.tracking.sts.model.StudentList;
import com.branoza.tracking.sts.views.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SwitchStudentExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    ArrayList<StudentList> student_list;
    /**
     * Keyed by group position, not by student id; getChild and getChildView look entries up with
     * the group index.
     */
    HashMap<Integer, Data> school_transport_data_list;
    private static LayoutInflater inflater = null;
    /**
     * Tag of the button currently tinted as selected. It is set while binding and on each switch,
     * and used to find and gray that button later.
     */
    String tag;


    public SwitchStudentExpandableAdapter(Context context, ArrayList<StudentList> student_list, HashMap<Integer, Data> school_transport_data_list)
    {
        this.context = context;
        this.student_list = student_list;
        this.school_transport_data_list = school_transport_data_list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because every group has exactly one child, as getChildrenCount
        // returns.
        return school_transport_data_list.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        Data data = school_transport_data_list.get(groupPosition);

        // Child views are reused when offered; every field is rewritten below, so no stale text
        // remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.switch_student_child_view, null);
        }

        TextView txtSchoolName = (TextView) convertView.findViewById(R.id.txt_school_name);
        TextView txtStudentAddress = (TextView) convertView.findViewById(R.id.txt_student_address);
        TextView txtStudentMobile = (TextView) convertView.findViewById(R.id.txt_student_mobile);
        TextView txtStudentEmail = (TextView) convertView.findViewById(R.id.txt_student_email);
        TextView txtCompanyName = (TextView) convertView.findViewById(R.id.txt_company_name);
        TextView txtCompanyMobile = (TextView) convertView.findViewById(R.id.txt_company_contact_no);
        TextView txtCompanyEmail = (TextView) convertView.findViewById(R.id.txt_company_emailid);

        txtSchoolName.setText(data.getSchoolName());
        txtStudentAddress.setText(data.getAddress());
        txtStudentMobile.setText(data.getMobile());
        txtStudentEmail.setText(data.getEmail());
        txtCompanyName.setText(data.getTransportCmp());
        txtCompanyMobile.setText(data.getTransportContact());
        txtCompanyEmail.setText(data.getTransportEmail());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return student_list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return student_list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        // Group views are inflated fresh on each call, so button state is rebuilt from the current
        // student id every time.
        View itemView = inflater.inflate(R.layout.switch_student_liste_item, parent, false);

        ImageView imgThumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
        final Button button = (Button) itemView.findViewById(R.id.btn_select);
        // The tag encodes the group index, e.g. "btn_select_3", which the click handler parses
        // back to 3 and findViewWithTag uses to locate the button.
        button.setTag("btn_select_"+groupPosition);

        TextView txtStudentName = (TextView) itemView.findViewById(R.id.txt_student_name);
        TextView txtEnrollmentNo = (TextView) itemView.findViewById(R.id.txt_enrollment_no);

        GradientDrawable bgShape;

        // Only the genders Male or Female, ignoring case, set a thumbnail; any other value leaves
        // the layout's default.
        if(student_list.get(groupPosition).getGender().equalsIgnoreCase("Male"))
        {
            imgThumbnail.setBackgroundResource(R.drawable.boy);
        }else if(student_list.get(groupPosition).getGender().equalsIgnoreCase("Female"))
        {
            imgThumbnail.setBackgroundResource(R.drawable.girl);
        }
        txtStudentName.setText(student_list.get(groupPosition).getStudentName());
        txtEnrollmentNo.setText(student_list.get(groupPosition).getEnrollNo());

        // The current student's button gets the highlight color and its tag is remembered; every
        // other button is gray.
        if(student_list.get(groupPosition).getPK_Studid() == MyApplication.getInstance().getStud_id())
        {
            // mutate gives this button its own drawable state, so changing its color does not
            // affect other buttons inflated from the same background resource. The click handler
            // can then recolor that drawable directly.
            bgShape = (GradientDrawable) button.getBackground().mutate();
            bgShape.setColor(Color.parseColor("#b4c847"));
            tag = button.getTag().toString();
        }else{
            bgShape = (GradientDrawable) button.getBackground().mutate();
            bgShape.setColor(Color.GRAY);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GradientDrawable bgShape;
                // Recovers the group index from the tag rather than from a captured groupPosition.
                int position = Integer.parseInt(view.getTag().toString().replace("btn_select_", ""));
                if(student_list.get(position).getPK_Studid() == MyApplication.getInstance().getStud_id())
                {
                    MyToast.getInstance().showInfoToast(context,"Student is already selected");
                }else {
                    MyApplication.getInstance().setStud_id(student_list.get(position).getPK_Studid());
                    bgShape = (GradientDrawable) view.getBackground();
                    bgShape.setColor(Color.parseColor("#b4c847"));

                    GradientDrawable bgShape2;

                    // If no view under parent carries the saved tag, the lookup returns null and
                    // nothing is grayed.
                    Button button = (Button) parent.findViewWithTag(tag);
                    if (button != null) {
                        bgShape2 = (GradientDrawable) button.getBackground();
                        bgShape2.setColor(Color.GRAY);
                    }

                    tag = view.getTag().toString();

                    // After the id changes, MainActivity is started and this activity finished.
                    // Both calls cast context to Activity, so the adapter needs an Activity
                    // context.
                    Intent i = new Intent(context, MainActivity.class);
                    ((Activity)context).startActivity(i);
                    ((Activity)context).finish();
                }
            }
        });

        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
