/*
 * Backs an animated expandable list in which each group row is one student and each child row is
 * one transport-details entry stored in the map under that group's position. A group row shows the
 * student's name, enrollment number and gender picture. Its select button is highlighted when the
 * student's id equals the stud id held by the MyApplication singleton. Clicking another student's
 * button writes that id to the singleton, highlights the clicked button and greys the previously
 * highlighted one, which it finds through the tag field.
 */
package com.branoza.tracking.sts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.tracking.sts.MyApplication;
import com.branoza.tracking.sts.R;
import com.branoza.tracking.sts.Utils.AnimatedExpandableListView;
import com.branoza.tracking.sts.Utils.MyToast;
import com.branoza.tracking.sts.model.SchoolTransportDetailsModel;
import com.branoza.tracking.sts.model.StudentList;

import java.util.ArrayList;
import java.util.HashMap;

public class SwitchStudentListItemAdaptor extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Static, so it is shared by every instance, and each constructor call replaces it with an
     * inflater from the newest context.
     */
    private static LayoutInflater inflater = null;
    Context context;
    /**
     * Holds the tag of the select button currently drawn as selected, in the form
     * "btn_select_<groupPosition>". It is set while binding and on each click, and is used to find
     * the old button so it can be greyed.
     */
    String tag;
    ArrayList<StudentList> student_list;
    /**
     * Keyed by group position, so the children of group 2 are school_transport_data_list.get(2).
     * Every position below the student count needs an entry, because getChild and
     * getRealChildrenCount dereference the lookup directly.
     */
    HashMap<Integer, ArrayList<SchoolTransportDetailsModel>> school_transport_data_list;


    public SwitchStudentListItemAdaptor(Context context, ArrayList<StudentList> student_list, HashMap<Integer,
            ArrayList<SchoolTransportDetailsModel>> school_transport_data_list) {
        this.context = context;
        this.student_list = student_list;
        this.school_transport_data_list = school_transport_data_list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getGroupCount() {
        return student_list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return student_list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return school_transport_data_list.get(groupPosition).get(childPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so the colour and
        // listener below are always applied to a new view.
        View v = inflater.inflate(R.layout.switch_student_liste_item, parent, false);

        ImageView img_thumbnail = (ImageView) v.findViewById(R.id.img_thumbnail);
        Button btn_select = (Button) v.findViewById(R.id.btn_select);
        // The group position is stored in the tag so the click listener can recover it. For
        // example, row 3 gets "btn_select_3".
        btn_select.setTag("btn_select_" + groupPosition);
        TextView txt_student_name = (TextView) v.findViewById(R.id.txt_student_name);
        TextView txt_enrollment_no = (TextView) v.findViewById(R.id.txt_enrollment_no);




        // Only "Male" and "Female" (in any letter case) set a picture; any other value leaves the
        // thumbnail without a background.
        if (student_list.get(groupPosition).getGender().equalsIgnoreCase("Male")) {
            img_thumbnail.setBackgroundResource(R.drawable.boy);
        } else if (student_list.get(groupPosition).getGender().equalsIgnoreCase("Female")) {
            img_thumbnail.setBackgroundResource(R.drawable.girl);

        }
        txt_student_name.setText(student_list.get(groupPosition).getStudentName());
        txt_enrollment_no.setText(student_list.get(groupPosition).getEnrollNo());
        // The colour is worked out again from the application-wide stud id each time the row is
        // bound. A row that was greyed while off-screen therefore still comes back correct.
        if(student_list.get(groupPosition).getPK_Studid()==MyApplication.getInstance().getStud_id()){
            // mutate() gives this button its own drawable state, so setting its colour does not
            // recolour other buttons that share the same background resource.
            GradientDrawable bgShape = (GradientDrawable)btn_select.getBackground().mutate();
            bgShape.setColor(Color.parseColor("#b4c847"));
            tag= btn_select.getTag().toString();
        }else {
            GradientDrawable bgShape = (GradientDrawable)btn_select.getBackground().mutate();
            bgShape.setColor(Color.GRAY);
        }

        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Strips the prefix from the tag to get the position back. For example,
                // "btn_select_4" becomes 4.
                int pos = Integer.parseInt(view.getTag().toString().replace("btn_select_",""));
                if(student_list.get(pos).getPK_Studid()==MyApplication.getInstance().getStud_id()){
                    MyToast.getInstance().showInfoToast(context,"Student is already selected");
                }else{
                    // The selection is stored only in the MyApplication singleton. The colouring
                    // that follows is cosmetic and is derived from that id again on the next bind.
                    MyApplication.getInstance().setStud_id(student_list.get(pos).getPK_Studid());
                    GradientDrawable bgShape = (GradientDrawable)view.getBackground();
                    bgShape.setColor(Color.parseColor("#b4c847"));
                    // Looks up the previously selected button by its remembered tag. For example,
                    // if student 1 was selected and student 2 is clicked, this finds
                    // "btn_select_1", which is greyed before the tag becomes "btn_select_2". If
                    // that row is not currently attached to the parent, the lookup gives null and
                    // nothing is greyed.
                    Button btn = (Button) parent.findViewWithTag(tag);
                    if (btn != null) {
                        GradientDrawable bgShape1 = (GradientDrawable)btn.getBackground();
                        bgShape1.setColor(Color.GRAY);
                    }
                    tag = view.getTag().toString();

                }
            }
        });

        return v;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

        // Reuses convertView when one is given; otherwise a child layout is inflated. No child
        // data is bound into the view.
        View v = convertView;
        if (v == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = infalInflater.inflate(R.layout.switch_student_child_view, null);
        }


        return v;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Looks up the transport-details list for this group position and returns its size.
        return school_transport_data_list.get(groupPosition).size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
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
